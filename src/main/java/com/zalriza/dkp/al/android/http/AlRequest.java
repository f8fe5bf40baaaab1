/*
 * Posts to an endpoint under "/al" on the server named by the transbox.server system property, and
 * folds the outcome into an HttpWorkResult. A 200 reply is parsed for its result and data. Any 4xx
 * code or thrown exception marks the result as unable to connect.
 */
package com.zalriza.dkp.al.android.http;

import com.zalriza.dkp.al.android.work.result.HttpWorkResult;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class AlRequest extends HttpsRequest {

    public AlRequest(String url_path) {
        // The path is appended after "/al", so a path such as "/x" yields the server address
        // followed by "/al/x".
        super("POST", System.getProperty("transbox.server", "https://api.example") + "/al" + url_path);
    }

    /**
     * Fills the given result instead of throwing; any network or parse exception only sets canNotConnect.
     */
    public void execute(HttpWorkResult result) throws Exception {
        try {
            if (super.send()) {
                AlResponse response = new AlResponse();
                response.parse(super.getResponseBody());

                result.status = response.getResult();
                result.data = response.getData();
            }

            // This is recorded even when send returned false. A code such as 500 is therefore kept
            // with canNotConnect left false.
            result.responseCode = super.getResponseCode();

            // 400번대의 코드는 실패로 표시한다.
            if (400 <= result.responseCode && result.responseCode < 500) {
                result.canNotConnect = true;
            }
        }
        catch (ConnectException ce) {
            result.canNotConnect = true;
        }
        catch (SocketTimeoutException te) {
            result.canNotConnect = true;
        }
        catch (UnknownHostException unknown) {
            result.canNotConnect = true;
        }
        catch (Exception e) {
            result.canNotConnect = true;
        }
    }

}
