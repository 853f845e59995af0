// Stand-in for the BQS risk-control SDK (com.bqs.risk.df.android), a remote risk service, so plain.
// Obfuscated names kept as WalletSdk calls them. b: the set-up parameters.
package com.bqs.risk.df.android;

public class b {

    String partnerId;
    boolean optionB;
    boolean optionC;
    boolean optionD;
    boolean optionF;

    public void c(String partnerId) {
        this.partnerId = partnerId;
    }

    public void b(boolean value) {
        optionB = value;
    }

    public void c(boolean value) {
        optionC = value;
    }

    public void d(boolean value) {
        optionD = value;
    }

    public void f(boolean value) {
        optionF = value;
    }
}
