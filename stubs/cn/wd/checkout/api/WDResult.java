// Stand-in for the WD checkout SDK (cn.wd.checkout.api): base type of the results.
package cn.wd.checkout.api;

public abstract class WDResult {
}
