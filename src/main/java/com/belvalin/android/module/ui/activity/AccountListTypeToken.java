/*
 * Captures the generic type ArrayList of TestAccountBean so that Gson can turn a JSON array into
 * that list.
 */
package com.belvalin.android.module.ui.activity;

import com.google.gson.reflect.TypeToken;
import com.belvalin.android.module.entity.TestAccountBean;

import java.util.ArrayList;

class AccountListTypeToken extends TypeToken<ArrayList<TestAccountBean>> {
}
