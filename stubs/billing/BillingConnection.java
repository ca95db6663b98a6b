/*
 * Stand-in for the billing library's BillingClient (its implementation class). Nothing is bought
 * and nothing can be bought: setup succeeds, owned purchases are only those a test added with
 * addOwnedProductForTest, product details come back with a placeholder price, and a buy ends in
 * BILLING_UNAVAILABLE (3). Listener callbacks are delivered on the main looper.
 */
package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.internal.play_billing.zzga;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

public final class BillingConnection {
    /** Product ids that queryPurchasesAsync reports as owned; only tests add to it. */
    private static final List<String> ownedProductIds = new ArrayList<>();

    public final PendingPurchaseOptions pendingPurchaseOptions;
    public final Context context;
    public final String libraryVersion = "stand-in";
    public ServiceLink connection;

    public final boolean supportsSubscriptions = false;
    public final boolean supportsExtraParams = false;
    public final boolean supportsMultiItem = false;
    public final boolean supportsProductDetails = true;
    public final boolean supportsAcknowledge = true;
    public final boolean supportsPendingSubscriptions = false;
    public final boolean supportsOfferToken = false;
    public final boolean supportsPriceChange = false;
    public final boolean alternativeBilling = false;

    /** Where timeouts are posted and callbacks delivered. */
    public final Handler backgroundExecutor = new Handler(Looper.getMainLooper());

    private final PurchaseUpdateListener purchasesUpdatedListener;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile boolean ready;

    public BillingConnection(PendingPurchaseOptions pendingPurchaseOptions, Context context, PurchaseUpdateListener listener) {
        this.pendingPurchaseOptions = pendingPurchaseOptions;
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    /** The bound billing service; the stand-in has no service, so the binder is a plain marker. */
    public static final class ServiceLink {
        public Object serviceBinder;
    }

    public static void addOwnedProductForTest(String productId) {
        synchronized (ownedProductIds) {
            ownedProductIds.add(productId);
        }
    }

    public static void clearOwnedProductsForTest() {
        synchronized (ownedProductIds) {
            ownedProductIds.clear();
        }
    }

    /**
     * Setup always reports OK through a post to the main looper, with no service bound; the
     * library's client binds the Play Billing service and can report a failure.
     */
    public void startConnection(final BillingStateListener listener) {
        connection = new ServiceLink();
        connection.serviceBinder = new Object();
        ready = true;
        backgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(BillingResults.ok);
            }
        });
    }

    public void endConnection() {
        ready = false;
        connection = null;
        worker.shutdown();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * params is ignored, and every owned id is returned whatever product type is asked for; the
     * library's client sends the query to the Play Store.
     */
    public void queryPurchasesAsync(RequestBuilder params, final PurchasesQueryListener listener) {
        final ArrayList<Purchase> purchases = new ArrayList<>();
        synchronized (ownedProductIds) {
            for (String productId : ownedProductIds) {
                purchases.add(new Purchase(productId));
            }
        }
        backgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(BillingResults.ok, purchases);
            }
        });
    }

    /**
     * Runs the task on a worker thread. When onTimeout is given and the task has not finished
     * after timeoutMs, the task is cancelled and onTimeout runs on the handler.
     * Returns null when the task cannot be submitted.
     */
    public Future submitTask(Callable task, long timeoutMs, final Runnable onTimeout, Handler handler) {
        final Future future;
        try {
            future = worker.submit(task);
        } catch (RejectedExecutionException e) {
            return null;
        }
        if (onTimeout != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!future.isDone()) {
                        future.cancel(true);
                        onTimeout.run();
                    }
                }
            }, timeoutMs);
        }
        return future;
    }

    public Handler getExecutorService() {
        return backgroundExecutor;
    }

    public BillingResponse getServiceUnavailableResult() {
        return BillingResults.buildResult("Billing service unavailable on device.", 2);
    }

    /** Reports a buy that did not start to the purchases-updated listener. */
    public void reportResult(final BillingResponse result) {
        backgroundExecutor.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result, null);
            }
        });
    }

    public void logEvent(zzga event) {
    }
}
