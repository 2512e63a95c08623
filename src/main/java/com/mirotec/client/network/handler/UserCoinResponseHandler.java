/*
 * Fetches a user's coin record and, depending on the mode given at construction, either stores it
 * locally or hands it to the caller; the result goes to CommunicationService under code 1082. With
 * mode 0, onSuccess rebuilds the current user's rows in UserCoinDao from the response, and
 * onSuccessCallback reports only the err_code. With any other mode nothing is stored and the
 * response data goes to the caller. A failure shows a toast and reports 1008 when no response text
 * came back, or reports -1 otherwise.
 */
package com.mirotec.client.network.handler;

import android.text.TextUtils;

import com.mirotec.client.EdugateApplication;
import com.mirotec.client.database.dao.UserCoinDao;
import com.mirotec.client.family.R;
import com.mirotec.client.framework.object.UserCoinData;
import com.mirotec.client.framework.object.UserCoinDataItem;
import com.mirotec.client.framework.object.UserCoinInfo;
import com.mirotec.client.framework.object.response.UserCoinResponseData;
import com.mirotec.client.network.CommunicationService;
import com.mirotec.client.ui.util.ToastHelper;
import com.alibaba.fastjson.JSON;
import com.quanenix.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class UserCoinResponseHandler extends BaseJsonHttpResponseHandler {
    private CommunicationService service;
    /**
     * Built by saveUserCoins from the response items and passed whole to insertCoins.
     */
    private List<UserCoinInfo> coinInfos = new ArrayList<UserCoinInfo>();
    private int flag;
    /**
     * Mode 0 stores the coins locally and reports only the code; any other value skips storage and
     * passes the data object on.
     */
    private int mode;

    public UserCoinResponseHandler(CommunicationService service, int mode, int flag) {
        super(service);
        this.service = service;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, Object response) {
        handleFailure(statusCode, headers, throwable, responseString, (UserCoinResponseData) response);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString, Object response) {
        saveUserCoins(statusCode, headers, responseString, (UserCoinResponseData) response);
    }

    @Override
    public void onSuccessCallback(int statusCode, Header[] headers, String responseString, Object response) {
        notifyUserCoins(statusCode, headers, responseString, (UserCoinResponseData) response);
    }

    @Override
    protected Object parseResponse(String rawJsonData, boolean isFailure) {
        return parseUserCoins(rawJsonData, isFailure);
    }

    public void notifyUserCoins(int statusCode, Header[] headers, String responseString, UserCoinResponseData response) {

        if (response == null) {
            // A body that did not parse is reported as -1 with no object.
            service.handleObjectResult(1082, -1, null);
        } else if (response.getErr_code() == 0) {
            // Mode 0 passes no object, because in that mode saveUserCoins is the path that keeps
            // the data, writing it to UserCoinDao.
            if (this.mode == 0) {
                service.handleObjectResult(1082, response.getErr_code(), null);
            } else {
                service.handleObjectResult(1082, response.getErr_code(), response != null ? response.getData() : null);
            }
        } else {
            // A non-zero err_code is passed through unchanged, with no object and no toast.
            service.handleObjectResult(1082, response.getErr_code(), null);
        }

    }

    public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, UserCoinResponseData response) {

        if (responseString == null) {

            if(response !=null && !TextUtils.isEmpty(response.getErr_msg())) {
				ToastHelper.showToast(service, response.getErr_msg());
			}
			else {
				ToastHelper.showToast(service, service.getResources().getString(R.string.network_not_avaliable));
			}

            service.handleObjectResult(1082, 1008, null);
        } else {
            service.handleObjectResult(1082, -1, null);
        }

    }

    public void saveUserCoins(int statusCode, Header[] headers, String responseString, UserCoinResponseData response) {
        if (response == null) return;

        UserCoinData data = response.getData();
        // A write needs all three: a zero err_code, non-null data and mode 0.
        if (response.getErr_code() == 0 && data != null && this.mode == 0) {
            int userId = EdugateApplication.getUserId(service);
            UserCoinDao userCoinDao = new UserCoinDao(service);
            String earnUrl = data.getEarnUrl();
            String exchangeUrl = data.getExchangeUrl();
            // A missing user_coin gives a total of 0, and the same total is copied into every row.
            int coinTotal = data.getUser_coin() == null ? 0 : data.getUser_coin().getCoin_total();
            List<UserCoinDataItem> coinItems = data.getItems();
            // With null items the list stays empty, yet the delete below still runs, so the user's
            // stored coins are cleared.
            if (coinItems != null) {
                for (UserCoinDataItem item : coinItems) {
                    // Each item becomes one row tagged with the current user id: 3 items with
                    // coin_total 120 produce 3 rows, each carrying 120 and the same earn and
                    // exchange URLs.
                    UserCoinInfo coinInfo = new UserCoinInfo(item.getId(), userId, item.getTitle(), item.getCtime(), item.getNum(), coinTotal, earnUrl, exchangeUrl);
                    coinInfos.add(coinInfo);
                }
            }
            // first delete all coins by userid
            userCoinDao.deleteCoinsByUser(userId);
            // then add member's all coins
            userCoinDao.insertCoins(coinInfos);
        }
    }

    protected UserCoinResponseData parseUserCoins(String rawJsonData, boolean isFailure) {
        return JSON.parseObject(rawJsonData, UserCoinResponseData.class);
    }
}
