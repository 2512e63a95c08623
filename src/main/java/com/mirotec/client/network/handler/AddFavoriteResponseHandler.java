/*
 * Handles the reply to a request about one feed's favorites. parseData stamps the handler's feedId
 * on the parsed reply. When err_code is 0, each returned entry replaces its local favorite row,
 * and the reply goes to the service under request code 1055. The type given at construction picks
 * the store: 0 uses FavoriteTable and any other value uses TreeHouseFavoriteDao. The four
 * overridden callbacks only cast the untyped response to AddFavoriteResponseData and forward it,
 * so all behavior lives in the typed process methods.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.database.dao.FavoriteTable;
import com.mirotec.client.database.dao.TreeHouseFavoriteDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.FavoriteInfo;
import com.mirotec.client.framework.object.FavoriteResponseData;
import com.mirotec.client.framework.object.response.AddFavoriteResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * @ClassName: AddFavoriteResponseHandler
 */
public class AddFavoriteResponseHandler extends
        BaseJsonHttpResponseHandler {
    /**
     * Serves as the context for the DAOs, toasts and resources, and receives every result report
     * this handler makes.
     */
    private CommunicationService service;
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString,
                          Object response) {
        processFailure(statusCode, headers, throwable, responseString,
                (AddFavoriteResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString,
                          Object response) {
        processSuccess(statusCode, headers, responseString, (AddFavoriteResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString,
                                  Object response) {
        processSuccessCallback(statusCode, headers, responseString,
                (AddFavoriteResponseData) response);
    }

    @Override
    protected Object parseResponse(String responseString, boolean isFailure) {
        return parseData(responseString, isFailure);
    }
    
    /**
     * Feed that every stored favorite is filed under; parseData also writes it into the parsed
     * reply.
     */
    private int feedId;
    /**
     * 0 selects FavoriteTable and any other value selects TreeHouseFavoriteDao, for the deletes
     * and the insert alike.
     */
    private int type;

    public AddFavoriteResponseHandler(CommunicationService service, int feedId, int type) {
        super(service);
        this.service = service;
        this.feedId = feedId;
        this.type = type;
    }

    /**
     * Writes local rows only when err_code is 0 and data is non-null; any other reply leaves the
     * database as it was.
     */
    public void processSuccess(int statusCode, Header[] headers,
                               String responseString, AddFavoriteResponseData response) {
        if (response.getErr_code() == 0) {
           List<FavoriteResponseData> responseDatas = response.getData();
           if(responseDatas != null){
        	   FavoriteTable favoriteTable = new FavoriteTable(service);
        	   TreeHouseFavoriteDao treeHouseFavoriteDao = new TreeHouseFavoriteDao(service);
        	   List<FavoriteInfo> favoriteInfos = new ArrayList<FavoriteInfo>();
        	   
        	   // Each entry's row is deleted by (feedId, id) before the single insert below, so a
        	   // uid already stored for this feed is removed and then written afresh. Example:
        	   // entries with ids 7 and 9 delete (feedId, 7) and (feedId, 9), then both are
        	   // inserted.
        	   for(FavoriteResponseData responseData : responseDatas){
        		   FavoriteInfo favoriteInfo = new FavoriteInfo();
        		   favoriteInfo.setFeed_id(feedId);
        		   favoriteInfo.setUid(responseData.getId());
        		   favoriteInfo.setHead(responseData.getHead());
        		   favoriteInfos.add(favoriteInfo);
        		   if(type == 0){
        		      favoriteTable.deleteFavorites(feedId, responseData.getId());
        		   }else{
        			  treeHouseFavoriteDao.deleteFavorite(feedId, responseData.getId()); 
        		   }
        	   }
        	   // Runs once after all deletes, inserting the whole list into the same store the
        	   // deletes used.
        	   if(type == 0){
        	       favoriteTable.insertFavorites(favoriteInfos);
        	   }else{
        		   treeHouseFavoriteDao.insertFavorites(favoriteInfos);
        	   }
           }
        }
    }

    public void processSuccessCallback(int statusCode, Header[] headers,
                                       String responseString, AddFavoriteResponseData response) {
        // On err_code 0 the whole parsed reply is passed on; any other code is passed with a null
        // object, so receivers must read the code before touching the object.
        if (response.getErr_code() == 0) {
            service.handleObjectResult(1055,
                    response.getErr_code(), response);
        }else{
            service.handleObjectResult(1055,
                    response.getErr_code(), null);
        }
    }

    /**
     * A null body toasts the reply's err_msg if there is one, else the network_not_avaliable
     * string, and reports 1008. A non-null body reports -1 with no toast.
     */
    public void processFailure(int statusCode, Header[] headers, Throwable throwable,
                               String responseString, AddFavoriteResponseData response) {
        if (responseString == null) {
        	if(response != null && !TextUtils.isEmpty(response.getErr_msg())) {
            ToastHelper.showToast(service, response.getErr_msg());
        }else{
            ToastHelper.showToast(service,
                    service.getResources().getString(
                            R.string.network_not_avaliable));
        }
        service.executeCallback(1055,
                1008);
        } else {
            service.executeCallback(1055,
                    -1);
        }
        
    }

    protected AddFavoriteResponseData parseData(String responseString, boolean isFailure) {
        // The feedId set here makes the object handed on under 1055 carry the feed it was
        // requested for.
        AddFavoriteResponseData response = JSON.parseObject(responseString,
        		AddFavoriteResponseData.class);
        response.setFeedId(feedId);
        return response;
    }
}
