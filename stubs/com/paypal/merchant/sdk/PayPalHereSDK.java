// Stand-in for the PayPal Here SDK (com.paypal.merchant.sdk), which Maven Central does not serve.
package com.paypal.merchant.sdk;

import android.os.Handler;
import android.os.Looper;

import com.paypal.merchant.sdk.domain.DefaultResponseHandler;
import com.paypal.merchant.sdk.domain.Merchant;
import com.paypal.merchant.sdk.domain.PPError;
import com.paypal.merchant.sdk.domain.credentials.OAuthCredentials;

/** Entry point: the SDK's managers, the server name and the merchant's credentials. Answers come on the main thread. */
public final class PayPalHereSDK {
    private static final CardReaderManager CARD_READER_MANAGER = new CardReaderManager();
    private static final TransactionManager TRANSACTION_MANAGER = new TransactionManager();
    private static final MerchantManager MERCHANT_MANAGER = new MerchantManager();

    private PayPalHereSDK() {
    }

    public static CardReaderManager getCardReaderManager() {
        return CARD_READER_MANAGER;
    }

    public static TransactionManager getTransactionManager() {
        return TRANSACTION_MANAGER;
    }

    public static MerchantManager getMerchantManager() {
        return MERCHANT_MANAGER;
    }

    /** There is no PayPal server here, so the name is not used. */
    public static void setServerName(String name) {
    }

    /** Signs the merchant in with the access token the app got from its server; an empty token fails. */
    public static void setCredentials(OAuthCredentials credentials,
                                      final DefaultResponseHandler<Merchant, PPError<MerchantManager.MerchantErrors>> handler) {
        String token = credentials == null ? null : credentials.getAccessToken();
        if (token == null || token.isEmpty()) {
            MERCHANT_MANAGER.setActiveMerchant(null);
            post(new Runnable() {
                @Override
                public void run() {
                    handler.onError(new PPError<>(MerchantManager.MerchantErrors.InvalidCredentials,
                            "No access token.", "InvalidCredentials", "setCredentials needs an access token"));
                }
            });
            return;
        }
        // Any non-empty token yields a new Merchant without reaching a server; the PayPal Here SDK
        // instead signs the merchant in against PayPal's servers.
        final Merchant merchant = new Merchant();
        MERCHANT_MANAGER.setActiveMerchant(merchant);
        post(new Runnable() {
            @Override
            public void run() {
                handler.onSuccess(merchant);
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
