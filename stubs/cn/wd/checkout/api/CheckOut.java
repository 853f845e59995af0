// Stand-in for the WD checkout SDK (cn.wd.checkout.api), a billing service, so plain: settings.
package cn.wd.checkout.api;

public class CheckOut {

    static boolean isPrint;

    public static void setIsPrint(boolean print) {
        isPrint = print;
    }

    public static void setNetworkWay(String way) {
    }
}
