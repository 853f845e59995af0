// Stand-in for the BQS risk-control SDK (com.bqs.risk.df.android), a remote risk service, so plain.
// Obfuscated names kept as WalletSdk calls them. b: the set-up parameters, not kept.
package com.bqs.risk.df.android;

public class b {

    public void c(String partnerId) {
    }

    public void b(boolean value) {
    }

    public void c(boolean value) {
    }

    public void d(boolean value) {
    }

    public void f(boolean value) {
    }
}
