// Stand-in for the AppLovin MAX SDK (com.applovin, not served here): the SDK never initialises and no ad
// ever loads; every load reports failure to its listener on the main thread.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
