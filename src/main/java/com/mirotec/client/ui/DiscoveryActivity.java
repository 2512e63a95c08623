package com.mirotec.client.ui;

/**
 * The base of the first commit's web pages (WebBrowerActivity, InterestActivity, FunctionInstructionsActivity):
 * BaseWebActivity under the name they extend. Not ui.home.DiscoveryActivity, the discovery tab, which loads the
 * user's find_url over the page's own address.
 */
public class DiscoveryActivity extends BaseWebActivity {
}
