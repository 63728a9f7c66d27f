/*
 * Creates on first use, keeps in static fields and then reuses one TransferUtility, one S3 client
 * and one Cognito credentials provider for the upload code. It also turns a TransferObserver into
 * a map of display values. getTransferUtility is the entry point. It calls getS3Client, which
 * calls getCredentialsProvider, so the three objects are built in that order. Each gets the
 * application context, so the static fields never hold an Activity.
 */
package com.TalraVio.Utilities.upload;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.TalraVio.network.UrlBuilder;

import java.util.Map;

class S3TransferFactory {

    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;
    private static CognitoCachingCredentialsProvider credentialsProvider;

    public static TransferUtility getTransferUtility(Context context) {
        if (transferUtility == null) {
            transferUtility = new TransferUtility(getS3Client(context.getApplicationContext()),
                    context.getApplicationContext());
        }
        return transferUtility;
    }

    /**
     * Divides by 1024 once per unit and returns at the first quotient under 512, with two
     * decimals. Example: 1,048,576 bytes gives 1024 in KB, which is not under 512, then 1.00 in
     * MB, so "1.00 MB". 100 bytes gives "0.10 KB". A value of 512 TB or more passes all four units
     * and yields an empty string.
     */
    private static String formatBytes(long bytes) {
        String[] QUANTIFIERS = new String[]{ "KB", "MB", "GB", "TB" };
        double i = bytes;
        for (String quantifier : QUANTIFIERS) {
            i = i / 1024.0;
            if (i < 512.0) {
                return String.format("%.2f", i) + " " + quantifier;
            }
        }
        return "";
    }

    public static void fillTransferInfo(Map<String, Object> map, TransferObserver observer) {

        // Percent done, truncated toward zero; the 100.0 makes the division floating point. A zero
        // total with nothing transferred gives NaN, which the int cast turns into 0.
        int progress = (int) (observer.getBytesTransferred() * 100.0 / observer.getBytesTotal());
        map.put("id", observer.getId());
        map.put("checked", false);
        map.put("fileName", observer.getAbsoluteFilePath());
        map.put("progress", progress);

        String bytes = formatBytes(observer.getBytesTransferred())
                + "/" + formatBytes(observer.getBytesTotal());
        map.put("bytes", bytes);
        map.put("state", observer.getState());
        map.put("percentage", progress + "%");
    }

    private static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        if (credentialsProvider == null) {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    "YOUR_COGNITO_IDENTITY_POOL_ID",
                    Regions.US_WEST_2);
        }
        return credentialsProvider;
    }

    private static AmazonS3Client getS3Client(Context context) {
        if (s3Client == null) {
            ClientConfiguration configuration = new ClientConfiguration();
            // Three retries after a failed request, and 900000 ms (15 minutes) for both the
            // connect and the socket timeout.
            configuration.setMaxErrorRetry(3);
            configuration.setConnectionTimeout(900000);
            configuration.setSocketTimeout( 900000);
            s3Client = new AmazonS3Client(
                    getCredentialsProvider(context.getApplicationContext()),configuration);
            // the storage stand-in of the app's server (path-style: <endpoint>/<bucket>/<key>)
            s3Client.setEndpoint(UrlBuilder.buildFileUrl("s3"));
        }
        return s3Client;
    }
}
