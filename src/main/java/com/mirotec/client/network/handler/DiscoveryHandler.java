/*
 * Caches the discovery menu for one child. The parsed GetDiscoveryResponseData is flattened from
 * nested section groups into DiscoveryInfo rows and written to DiscoveryTable, then the result
 * code is reported under 1071. saveDiscovery replaces all stored rows for childId with the new
 * list. reportResult sends the child id back as the payload, and handleFailure shows a toast only
 * when no body arrived.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.DiscoveryTable;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.DiscoveryInfo;
import com.mirotec.client.framework.object.DiscoverySection;
import com.mirotec.client.framework.object.response.GetDiscoveryResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class DiscoveryHandler extends BaseJsonHttpResponseHandler {

  private CommunicationService service;
  /**
   * Used as the key for the delete, as the childId on every inserted row, and as the payload in
   * reportResult.
   */
  private int childId;

  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody,
                        Object obj) {
    handleFailure(statusCode, headers, throwable, responseBody, (GetDiscoveryResponseData) obj);

  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, String responseBody,
                        Object obj) {
    saveDiscovery(statusCode, headers, responseBody, (GetDiscoveryResponseData) obj);
  }

  @Override
  public void onSuccessCallback(int statusCode, Header[] headers, String responseBody, Object obj) {
    reportResult(statusCode, headers, responseBody, (GetDiscoveryResponseData) obj);
  }

  @Override
  protected Object parseResponse(String rawJsonData, boolean isFailure) {
    return parseDiscovery(rawJsonData, isFailure);
  }

  public DiscoveryHandler(CommunicationService service, int childId) {
    super(service);
    this.service = service;
    this.childId = childId;
  }

  public void saveDiscovery(int statusCode, Header[] headers, String responseBody, GetDiscoveryResponseData response) {
    // A null response or null data stores nothing and does not touch the existing rows.
    if (response != null && response.getErr_code() == 0 && response.getData() != null) {
      List<List<DiscoverySection>> discoverySections = response.getData().getSections();
      // A missing sections list returns before the delete, keeping the old cache. An empty list
      // still deletes, then calls insertDiscoveries with an empty list.
      if (discoverySections == null) {
        return;
      }
      DiscoveryTable discoveryTable = new DiscoveryTable(service);
      discoveryTable.deleteDiscoveries(childId);

      List<DiscoveryInfo> discoveryInfos = new ArrayList<DiscoveryInfo>();
      // Section numbers start at 1 and advance only after a non-empty group, so null or empty
      // groups leave no gap. For example, groups [A,B], [], [C] give A and B section 1 and C
      // section 2.
      int section = 1;
      for (int i = 0; i < discoverySections.size(); i ++) {
        List<DiscoverySection> sections = discoverySections.get(i);
        if (sections == null || sections.isEmpty()) {
          continue;
        }
        // Every entry in a group shares the group's section number and keeps the server's order
        // within it.
        for (DiscoverySection sectionItem : sections) {
          DiscoveryInfo discoveryInfo = new DiscoveryInfo();
          discoveryInfo.setChildId(childId);
          discoveryInfo.setType(sectionItem.getType());
          discoveryInfo.setName(sectionItem.getName());
          discoveryInfo.setIcon(sectionItem.getIcon());
          discoveryInfo.setUrl(sectionItem.getUrl());
          discoveryInfo.setSection(section);
          discoveryInfos.add(discoveryInfo);
        }
        section ++;
      }
      discoveryTable.insertDiscoveries(discoveryInfos);
    }
  }

  public void reportResult(int statusCode, Header[] headers, String responseBody, GetDiscoveryResponseData response) {
	  // The child id, not the response data, is the payload, and it is sent whatever err_code is.
	  service.handleObjectResult(1071, response.getErr_code(), childId);
  }

  public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseBody, GetDiscoveryResponseData response) {
    // no response body: report a connection error
    if (responseBody == null) {
      // A non-empty parsed err_msg is shown instead of the generic network-unavailable text.
      if (response != null && !TextUtils.isEmpty(response.getErr_msg())) {
        ToastHelper.showToast(service, response.getErr_msg());
      } else {
        ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
      }
      service.executeCallback(1071, 1008);
    } else {
      // A failure with a body is reported as -1 without a toast.
      service.executeCallback(1071, -1);
    }
  }

  protected GetDiscoveryResponseData parseDiscovery(String responseData, boolean isMsgResponse) {
    return JSON.parseObject(responseData, GetDiscoveryResponseData.class);
  }
}
