package com.belvalin.android.module.http.api;

/**
 * Retrofit interface of the module's server API; the app calls no method of it.
 */
public interface ApiService {
}
