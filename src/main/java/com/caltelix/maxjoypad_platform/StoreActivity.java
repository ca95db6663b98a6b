/*
 * Runs the in-app store screen. onCreate opens a BillingConnection, and a successful setup starts
 * a chain of callbacks. Owned in-app purchases are queried and recorded as static flags in
 * PurchaseState, then details are queried only for products not yet owned. The returned
 * ProductInfo objects are cached in this activity's fields, and their prices are copied into
 * PurchaseState. The buy button handlers pass a cached ProductInfo to launchBillingFlow, which
 * requests a buy intent and starts ProxyBillingActivity. Completed purchases come back through
 * onPurchasesUpdated into processPurchases, which rewrites the matching store rows and sends an
 * acknowledge request through the same client.
 */
package com.caltelix.maxjoypad_platform;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.ProxyBillingActivity;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzga;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

import android.app.Activity;
import billing.BillingConnection;
import billing.BillingEvents;
import billing.BillingLaunchRunnable;
import billing.BillingResponse;
import billing.BillingResults;
import billing.BillingRunnable;
import billing.BillingServiceListener;
import billing.BillingStateListener;
import billing.FlowParams;
import billing.OfferParams;
import billing.PendingPurchaseOptions;
import billing.ProductDetailsListener;
import billing.ProductEntry;
import billing.ProductEntryBuilder;
import billing.ProductInfo;
import billing.ProductQueryParams;
import billing.PurchasesQueryListener;
import billing.PurchaseUpdateListener;
import billing.RequestBuilder;
import params.UpdateParams;
import state.PurchaseState;
import util.OfferParamsBuilder;
import util.TimeoutRunnable;

/**
 * A single instance is passed as every billing callback target, so setup, purchase-query,
 * purchase-update and product-detail results all come back to this activity.
 */
public class StoreActivity extends Activity implements BillingStateListener, PurchasesQueryListener, PurchaseUpdateListener, BillingServiceListener, ProductDetailsListener
{
    /**
     * Created in onCreate and ended in onDestroy; every query, buy request and acknowledge request
     * in this class goes through this one connection.
     */
    public BillingConnection billingClient;
    /**
     * Filled only by onProductDetailsResponse, so it stays null until the details query succeeds,
     * and it stays null for a product already owned because owned products are left out of that
     * query.
     */
    public ProductInfo noAdsDetails;
    /**
     * Set in onCreate to record whether an ad request was made for this screen, based on the
     * PurchaseState flags at that moment.
     */
    public boolean adsEnabled = true;
    /**
     * Cached full-pack details; like the other ProductInfo fields, null until the details query
     * returns this product.
     */
    public ProductInfo fullPackDetails;
    public ProductInfo macroProfileDetails;
    public ProductInfo connectionDetails;
    public ProductInfo multiplayerDetails;


    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //Hide title bar
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        // The layout is inflated before the action bar check and again right after, so the view
        // lookups below use the most recent inflation.
        setContentView(R.layout.activity_store);
        // getActionBar can return null when the window has no action bar, so the hide call is
        // guarded.
        if (getActionBar() != null) getActionBar().hide();


        // The bundled font is applied only to the title TextView.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "XoloniumRegular.otf");
        this.setContentView(R.layout.activity_store);
        TextView textViewMAXScript = (TextView) findViewById(R.id.textViewMAXJoypad);
        textViewMAXScript.setTypeface(typeFace);

        // Linking the client
        {
            // The constructed options are checked at once; if one-time products are not enabled in
            // them, onCreate throws here, before billingClient is assigned.
            PendingPurchaseOptions pendingPurchasesParams = new PendingPurchaseOptions(false);
            if (!pendingPurchasesParams.oneTimeProductsEnabled)
            {
                throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
            }
            // This activity is handed to the constructor in both of the roles it takes, alongside
            // the pending-purchase options that launchBillingFlow later reads back from
            // client.pendingPurchaseOptions.
            billingClient = new BillingConnection(pendingPurchasesParams, this, this);
            // The connection runs asynchronously. Its result arrives in onBillingSetupFinished,
            // which starts the owned-purchase query, so nothing billing-related is ready when
            // onCreate returns.
            billingClient.startConnection(this);

        }

        //AdMob
        AdView adView = (AdView)findViewById(R.id.adView);
        // The flags are static and are read before this activity's own purchase query completes,
        // so they reflect whatever an earlier query or purchase in the same process stored. On a
        // fresh process both are false and an ad is requested.
        if(!PurchaseState.hasFullPack && !PurchaseState.hasNoAds)
        {
            AdRequest.Builder adBuilder = new AdRequest.Builder();
            AdRequest adRequest = adBuilder.build();
            adView.loadAd(adRequest);
            adsEnabled = true;
        }
        else
        {
            adsEnabled = false;
            // For owners the ad view is detached from the main layout rather than hidden, so later
            // lookups of R.id.adView in this layout no longer find it.
            this.<LinearLayout>findViewById(R.id.linearMain).removeView(adView);
        }}

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("MAXJoypad_Store", "onActivityResult");
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        // billingClient stays null if onCreate threw before assigning it, so the guard keeps
        // onDestroy from failing in that case.
        if (billingClient != null)
        {
            billingClient.endConnection();
        }
    }

    /**
     * Starts a purchase for one product. It wraps the product in OfferParams, validates the list,
     * fills FlowParams with fresh-purchase defaults, and checks the client's capability flags. It
     * then submits a buy-intent request on the background executor and waits up to five seconds
     * for the Bundle. Billing failures are logged with logEvent and reported with reportResult,
     * and nothing is thrown for them. Validation failures and a null productDetails throw, and the
     * Purchase* button handlers catch those.
     */
    public final void launchBillingFlow(ProductInfo productDetails)
    {
        // Parameters for the single product to buy
        ArrayList productDetailsParamsList = new ArrayList<>();
        OfferParamsBuilder newElement = new OfferParamsBuilder();
        newElement.productDetails = productDetails;
        // A null productDetails fails on this first dereference, which is what happens when a
        // button is pressed before details arrive. When the product has a one-time offer, its
        // token is copied; otherwise offerToken stays null.
        if (productDetails.getOneTimePurchaseOfferDetails() != null)
        {
            String offerToken = productDetails.getOneTimePurchaseOfferDetails().offerToken;
            if (offerToken != null)
            {
                newElement.offerToken = offerToken;
            }
        }
        Object builderDetails = newElement.productDetails;
        // This guard repeats the null requirement on the builder's copy, because the OfferParams
        // constructor below is given the builder, not the product.
        if (builderDetails == null)
        {
            throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
        }
        // Only subscription products need an offer token. An in-app product with no one-time offer
        // passes with a null token, and that null is still added to SKU_OFFER_ID_TOKEN_LIST
        // further down.
        if (((ProductInfo) builderDetails).subscriptionOfferDetails != null && newElement.offerToken == null)
        {
            throw new NullPointerException("offerToken is required for constructing ProductDetailsParams for subscriptions.");
        }
        productDetailsParamsList.add(new OfferParams(newElement));
        {
            BillingConnection client = billingClient;
            ArrayList products = new ArrayList<>(productDetailsParamsList);
            // Exactly one OfferParams was added above, so the list is never empty here. The
            // emptiness check and the loops below keep the general multi-product rules.
            boolean hasProducts = !products.isEmpty();
            if (!hasProducts)
            {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            OfferParams firstParams = (OfferParams) products.get(0);
            // Each entry must be non-null. Every entry after the first must match the first one's
            // productType, unless it is play_pass_subs. With the single product used here, the
            // loop only performs the null check once.
            for (int i = 0; i < products.size(); i++)
            {
                OfferParams params = (OfferParams) products.get(i);
                if (params == null)
                {
                    throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                }
                if (i != 0)
                {
                    ProductInfo details = params.productDetails;
                    if (!details.productType.equals(firstParams.productDetails.productType) && !details.productType.equals("play_pass_subs"))
                    {
                        throw new IllegalArgumentException("All products should have same ProductType.");
                    }
                }
            }
            // optString returns an empty string when packageName is absent, so products that all
            // lack the key compare equal and pass this check.
            String packageName = firstParams.productDetails.productJson.optString("packageName");
            for (OfferParams params : (ArrayList<OfferParams>) products)
            {
                // The package-name rule is waived whenever either side is a play_pass_subs
                // product.
                if (!firstParams.productDetails.productType.equals("play_pass_subs") && !params.productDetails.productType.equals("play_pass_subs")
                        && !packageName.equals(params.productDetails.productJson.optString("packageName")))
                {
                    throw new IllegalArgumentException("All products must have the same package name.");
                }
            }
            FlowParams flowParams = new FlowParams();
            // True only when the first product's JSON carries a non-empty packageName. That makes
            // containsExtraParams true below, so such a purchase then needs supportsExtraParams.
            flowParams.hasProductPackage = hasProducts && !((OfferParams) products.get(0)).productDetails.productJson.optString("packageName").isEmpty();
            // The fields set from here on are fixed defaults for a fresh purchase: no account or
            // profile id, proration mode 0, no old purchase token and no personalized offer.
            flowParams.accountId = null;
            flowParams.obfuscatedProfileId = null;
            // Both arguments are literal null, so TextUtils.isEmpty returns true for each. That
            // leaves hasOldPurchase and hasExternalTransactionId both false, and the exception
            // below is not reached with these values.
            boolean hasOldPurchase = !(TextUtils.isEmpty(null) && TextUtils.isEmpty(null));
            boolean hasExternalTransactionId = !TextUtils.isEmpty(null);
            if (hasOldPurchase && hasExternalTransactionId)
            {
                throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
            }
            UpdateParams updateParams = new UpdateParams();
            updateParams.oldPurchaseToken = null;
            updateParams.prorationMode = 0;
            updateParams.originalExternalTransactionId = null;
            flowParams.subscriptionUpdateParams = updateParams;
            flowParams.oldSkus = new ArrayList<>();
            flowParams.isOfferPersonalized = false;
            // The validated product list is stored on flowParams, and the capability checks and
            // the extra-params loop below read it from there.
            flowParams.productDetailsParamsList = zzai.q(products);
            // Stays null, so the skusToReplace key is never added to the extras.
            String oldType = null;
            // A buy request needs a bound service. Without one, only an event built from
            // missingProductDetails is logged, and reportResult is not called for this case.
            if(client.connection != null && client.connection.serviceBinder != null)
            {
                BillingResponse result;
                zzga event;
                // Each failure branch below sets a result and an event, and the shared tail at the
                // end of this block logs and reports them in that order.
                if (!client.isReady())
                {
                    result = BillingResults.serviceDisconnected;
                    event = BillingEvents.build(2, 2, result);
                }
                else
                {
                    // This is a copy of flowParams.oldSkus, which is empty for a fresh purchase.
                    // The iterator step therefore does nothing, and later checks on its size take
                    // their empty-list paths.
                    ArrayList oldSkus = new ArrayList<>();
                    oldSkus.addAll(flowParams.oldSkus);
                    zzai productDetailsParamsList2 = flowParams.productDetailsParamsList;
                    Iterator it2 = oldSkus.iterator();
                    if (it2.hasNext()) it2.next();
                    Iterator it3 = productDetailsParamsList2.iterator();
                    // The first OfferParams supplies the sku and type sent to the runnables. It is
                    // never null here, because the list was validated to hold the one product.
                    OfferParams productDetailsParam = (OfferParams) (it3.hasNext() ? it3.next() : null);
                    ProductInfo productDetails3 = productDetailsParam.productDetails;
                    String sku = productDetails3.productId;
                    String type = productDetails3.productType;
                    // A subs product fails here when the connected service lacks subscription
                    // support, before any extra-params check.
                    if (type.equals("subs") && !client.supportsSubscriptions)
                    {
                        zzb.f("BillingClient", "Current client doesn't support subscriptions.");
                        result = BillingResults.subscriptionsNotSupported;
                        event = BillingEvents.build(9, 2, result);
                    }
                    else
                    {
                        UpdateParams updateParams2 = flowParams.subscriptionUpdateParams;
                        // Any non-default field marks the request as needing extra params. With
                        // the defaults above, only hasProductPackage can make this true.
                        boolean containsExtraParams = flowParams.accountId != null || flowParams.obfuscatedProfileId != null
                                || updateParams2.originalExternalTransactionId != null || updateParams2.prorationMode != 0
                                || flowParams.hasProductPackage || flowParams.isOfferPersonalized;
                        int eventCode;
                        if (containsExtraParams && !client.supportsExtraParams)
                        {
                            zzb.f("BillingClient", "Current client doesn't support extra params for buy intent.");
                            result = BillingResults.extraParamsNotSupported;
                            eventCode = 18;
                        }
                        else if (oldSkus.size() > 1 && !client.supportsMultiItem)
                        {
                            zzb.f("BillingClient", "Current client doesn't support multi-item purchases.");
                            result = BillingResults.multiItemNotSupported;
                            eventCode = 19;
                        }
                        else
                        {
                            // Buying with ProductDetails needs client.supportsProductDetails
                            // whenever the list is non-empty. Otherwise control falls through to
                            // the featureNotSupported result after this block.
                            if (productDetailsParamsList2.isEmpty() || client.supportsProductDetails)
                            {
                                Future future;
                                int failureEventCode;
                                // Clients that support extra params get a BillingLaunchRunnable
                                // with a full extras Bundle; others get a plain BillingRunnable
                                // with only the sku and type. failureEventCode records which path
                                // ran, for error logging.
                                if (client.supportsExtraParams)
                                {
                                    boolean supportsAcknowledge = client.supportsAcknowledge;
                                    boolean supportsPendingSubscriptions = client.supportsPendingSubscriptions;
                                    PendingPurchaseOptions pendingPurchaseOptions = client.pendingPurchaseOptions;
                                    boolean oneTimeProductsEnabled = pendingPurchaseOptions.oneTimeProductsEnabled;
                                    boolean subscriptionsEnabled = pendingPurchaseOptions.subscriptionsEnabled;
                                    boolean supportsAlternativeBilling = client.alternativeBilling;
                                    String clientLibraryVersion = client.libraryVersion;
                                    Bundle extraParams = new Bundle();
                                    // The library version is always included. Every other key
                                    // below is added only when its value is non-empty or its flag
                                    // is set, so absent options leave no key at all.
                                    extraParams.putString("playBillingLibraryVersion", clientLibraryVersion);
                                    int prorationMode = flowParams.subscriptionUpdateParams.prorationMode;
                                    if (prorationMode != 0) extraParams.putInt("prorationMode", prorationMode);
                                    if (!TextUtils.isEmpty(flowParams.accountId)) extraParams.putString("accountId", flowParams.accountId);
                                    if (!TextUtils.isEmpty(flowParams.obfuscatedProfileId))
                                    {
                                        extraParams.putString("obfuscatedProfileId", flowParams.obfuscatedProfileId);
                                    }
                                    if (flowParams.isOfferPersonalized)
                                    {
                                        extraParams.putBoolean("isOfferPersonalizedByDeveloper", true);
                                    }
                                    if (!TextUtils.isEmpty(oldType))
                                    {
                                        extraParams.putStringArrayList("skusToReplace", new ArrayList<>(Arrays.asList(oldType)));
                                    }
                                    if (!TextUtils.isEmpty((String) flowParams.subscriptionUpdateParams.oldPurchaseToken))
                                    {
                                        extraParams.putString("oldSkuPurchaseToken", (String) flowParams.subscriptionUpdateParams.oldPurchaseToken);
                                    }
                                    if (!TextUtils.isEmpty(null))
                                    {
                                        extraParams.putString("oldSkuPurchaseId", null);
                                    }
                                    if (
                                            !TextUtils.isEmpty((String) flowParams.subscriptionUpdateParams.originalExternalTransactionId))
                                    {
                                        extraParams.putString(
                                                "originalExternalTransactionId",
                                                (String) flowParams.subscriptionUpdateParams.originalExternalTransactionId);
                                    }
                                    if (!TextUtils.isEmpty(null))
                                    {
                                        extraParams.putString("paymentsPurchaseParams", null);
                                    }
                                    // Pending one-time purchases are announced only when the
                                    // service supports acknowledgement and the connection's
                                    // options enable them; subscriptions have their own pair of
                                    // flags below.
                                    if (supportsAcknowledge && oneTimeProductsEnabled)
                                    {
                                        extraParams.putBoolean("enablePendingPurchases", true);
                                    }
                                    if (supportsPendingSubscriptions && subscriptionsEnabled)
                                    {
                                        extraParams.putBoolean("enablePendingPurchaseForSubscriptions", true);
                                    }
                                    if (supportsAlternativeBilling)
                                    {
                                        extraParams.putBoolean("enableAlternativeBilling", true);
                                    }
                                    // oldSkus is always empty for the flow built above, so the
                                    // else branch runs and builds the per-product lists.
                                    if (!oldSkus.isEmpty())
                                    {
                                        ArrayList<String> oldDetailsTokens = new ArrayList<>();
                                        ArrayList<String> oldSkuPurchaseTokens = new ArrayList<>();
                                        ArrayList<String> oldSkuPurchaseIds = new ArrayList<>();
                                        ArrayList<String> oldSkuPurchaseTypes = new ArrayList<>();
                                        ArrayList<String> externalTransactionIds = new ArrayList<>();
                                        Iterator it4 = oldSkus.iterator();
                                        if (it4.hasNext())
                                        {
                                            it4.next();
                                            throw null;
                                        }
                                        if (!oldDetailsTokens.isEmpty())
                                        {
                                            extraParams.putStringArrayList("skuDetailsTokens", oldDetailsTokens);
                                        }
                                        if (oldSkus.size() > 1)
                                        {
                                            ArrayList<String> additionalSkus = new ArrayList<>(oldSkus.size() - 1);
                                            ArrayList<String> additionalSkuTypes = new ArrayList<>(oldSkus.size() - 1);
                                            if (1 < oldSkus.size())
                                            {
                                                oldSkus.get(1);
                                                throw null;
                                            }
                                            extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                            extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    }
                                    else
                                    {
                                        // The initial capacity is the product count minus one. For
                                        // the single product used here that is 0, the additional
                                        // lists stay empty, and their keys are omitted.
                                        ArrayList<String> additionalSkus = new ArrayList<>(productDetailsParamsList2.size() - 1);
                                        ArrayList<String> additionalSkuTypes = new ArrayList<>(productDetailsParamsList2.size() - 1);
                                        ArrayList<String> skuDetailsTokens = new ArrayList<>();
                                        ArrayList<String> skuOfferIdTokens = new ArrayList<>();
                                        ArrayList<String> skuSerializedDocIds = new ArrayList<>();
                                        // Each product adds its offer token, even a null one.
                                        // Details tokens and serialized doc ids are added only
                                        // when non-empty, and products after the first go into
                                        // additionalSkus. Example: products A and B give
                                        // SKU_OFFER_ID_TOKEN_LIST [tokenA, tokenB] and
                                        // additionalSkus [B].
                                        for (int i = 0; i < productDetailsParamsList2.size(); i += 1)
                                        {
                                            OfferParams item = (OfferParams) productDetailsParamsList2.get(i);
                                            ProductInfo productDetails5 = item.productDetails;
                                            if (!productDetails5.skuDetailsToken.isEmpty())
                                            {
                                                skuDetailsTokens.add(productDetails5.skuDetailsToken);
                                            }
                                            skuOfferIdTokens.add(item.offerToken);
                                            if (!TextUtils.isEmpty(productDetails5.serializedDocId))
                                            {
                                                skuSerializedDocIds.add(productDetails5.serializedDocId);
                                            }
                                            if (i > 0)
                                            {
                                                additionalSkus.add(((OfferParams) productDetailsParamsList2.get(i)).productDetails.productId);
                                                additionalSkuTypes.add(((OfferParams) productDetailsParamsList2.get(i)).productDetails.productType);
                                            }
                                        }
                                        // This key is always present on this path, so the check
                                        // below always applies here: a client without
                                        // supportsOfferToken stops with offerTokenNotSupported
                                        // before any request is sent.
                                        extraParams.putStringArrayList("SKU_OFFER_ID_TOKEN_LIST", skuOfferIdTokens);
                                        if (!skuDetailsTokens.isEmpty())
                                        {
                                            extraParams.putStringArrayList("skuDetailsTokens", skuDetailsTokens);
                                        }
                                        if (!skuSerializedDocIds.isEmpty())
                                        {
                                            extraParams.putStringArrayList("SKU_SERIALIZED_DOCID_LIST", skuSerializedDocIds);
                                        }
                                        if (!additionalSkus.isEmpty())
                                        {
                                            extraParams.putStringArrayList("additionalSkus", additionalSkus);
                                            extraParams.putStringArrayList("additionalSkuTypes", additionalSkuTypes);
                                        }
                                    }
                                    if (extraParams.containsKey("SKU_OFFER_ID_TOKEN_LIST") && !client.supportsOfferToken)
                                    {
                                        final BillingResponse result2 = BillingResults.offerTokenNotSupported;
                                        // This early exit logs and reports by itself, because it
                                        // returns before reaching the shared tail.
                                        client.logEvent(BillingEvents.build(21, 2, result2));
                                        client.reportResult(result2);
                                        return;
                                    }
                                    // Records whether the first product carries a package name,
                                    // which the buyState choice below reads.
                                    boolean containsPackageName = false;
                                    if (!TextUtils.isEmpty(productDetailsParam.productDetails.productJson.optString("packageName")))
                                    {
                                        extraParams.putString("skuPackageName", productDetailsParam.productDetails.productJson.optString("packageName"));
                                        containsPackageName = true;
                                    }
                                    if (!TextUtils.isEmpty(null))
                                    {
                                        extraParams.putString("accountName", null);
                                    }
                                    // The activity's own launching intent is checked for a
                                    // PROXY_PACKAGE extra. If it is set, the name is forwarded
                                    // together with its installed version name, or the text
                                    // "package not found" when PackageManager has no such package.
                                    final Intent intent = getIntent();
                                    if (intent == null)
                                    {
                                        zzb.f("BillingClient", "Activity's intent is null.");
                                    }
                                    else if (!TextUtils.isEmpty(intent.getStringExtra("PROXY_PACKAGE")))
                                    {
                                        String proxyPackage = intent.getStringExtra("PROXY_PACKAGE");
                                        extraParams.putString("proxyPackage", proxyPackage);
                                        try
                                        {
                                            extraParams.putString("proxyPackageVersion", client.context.getPackageManager().getPackageInfo(proxyPackage, 0).versionName);
                                        }
                                        catch (PackageManager.NameNotFoundException e)
                                        {
                                            extraParams.putString("proxyPackageVersion", "package not found");
                                        }
                                    }
                                    // The first matching rule wins: product-details support with a
                                    // non-empty list gives 17, price-change support plus a package
                                    // name gives 15, and otherwise acknowledge support picks 9
                                    // over 6.
                                    int buyState;
                                    if (client.supportsProductDetails && !productDetailsParamsList2.isEmpty())
                                    {
                                        buyState = 17;
                                    }
                                    else if (client.supportsPriceChange && containsPackageName)
                                    {
                                        buyState = 15;
                                    }
                                    else
                                    {
                                        buyState = client.supportsAcknowledge ? 9 : 6;
                                    }
                                    // submitTask is given a 5000 ms timeout, no timeout callback,
                                    // and the background executor. A null Future is handled below
                                    // as a disconnected service.
                                    future = client.submitTask(new BillingLaunchRunnable(client, buyState, sku, type, flowParams, extraParams), 5000L, null, client.backgroundExecutor);
                                    failureEventCode = 78;
                                }
                                else
                                {
                                    future = client.submitTask(new BillingRunnable(client, sku, type, 2), 5000L, null, client.backgroundExecutor);
                                    failureEventCode = 80;
                                }
                                // Wait for the buy intent and hand it to the billing proxy activity
                                try
                                {
                                    if (future != null)
                                    {
                                        // future.get blocks the calling thread for up to five
                                        // seconds. Since the button handlers call this method
                                        // directly, the wait happens on whatever thread delivered
                                        // the click.
                                        final Bundle bundle = (Bundle) future.get(5000L, TimeUnit.MILLISECONDS);
                                        // The response code and debug message are read from the
                                        // returned Bundle. Any non-zero code ends the flow with an
                                        // error result, and no activity is started.
                                        int responseCode = zzb.a(bundle, "BillingClient");
                                        String debugMessage = zzb.c(bundle, "BillingClient");
                                        if (responseCode != 0)
                                        {
                                            zzb.f("BillingClient", "Unable to buy item, Error response code: " + responseCode);
                                            BillingResponse errorResult = BillingResults.buildResult(debugMessage, responseCode);
                                            // The event code depends on whether a Bundle came
                                            // back: 23 when it did, otherwise the failureEventCode
                                            // chosen for the request path.
                                            client.logEvent(BillingEvents.build(bundle != null ? 23 : failureEventCode, 2, errorResult));
                                            client.reportResult(errorResult);
                                            return;
                                        }
                                        // The BUY_INTENT PendingIntent from the Bundle is
                                        // forwarded to ProxyBillingActivity. The purchase outcome
                                        // is not returned here; it arrives later through
                                        // onPurchasesUpdated.
                                        Intent intent2 = new Intent(this, ProxyBillingActivity.class);
                                        PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");
                                        intent2.putExtra("BUY_INTENT", pendingIntent);
                                        startActivity(intent2);
                                        BillingResponse okResult = BillingResults.ok;
                                        return;
                                    }
                                    // Reached only when submitTask returned no Future.
                                    BillingResponse disconnectedResult = BillingResults.serviceDisconnected;
                                    client.logEvent(BillingEvents.build(25, 2, disconnectedResult));
                                    client.reportResult(disconnectedResult);
                                    return;
                                }
                                catch (TimeoutException | CancellationException e)
                                {
                                    zzb.g("BillingClient", "Time out while launching billing flow. Try to reconnect", e);
                                    BillingResponse billingResult = BillingResults.serviceTimeout;
                                    client.logEvent(BillingEvents.build(4, 2, billingResult));
                                    client.reportResult(billingResult);
                                    return;
                                }
                                catch (Exception e)
                                {
                                    zzb.g("BillingClient", "Exception while launching billing flow. Try to reconnect", e);
                                    BillingResponse billingResult = BillingResults.serviceDisconnected;
                                    client.logEvent(BillingEvents.build(5, 2, billingResult));
                                    client.reportResult(billingResult);
                                    return;
                                }
                            }
                            // Reached only when the product list is non-empty and the service
                            // lacks product-details support.
                            zzb.f("BillingClient", "Current client doesn't support purchases with ProductDetails.");
                            result = BillingResults.featureNotSupported;
                            eventCode = 20;
                        }
                        // Builds the event for whichever of the extra-params, multi-item or
                        // product-details failures was chosen.
                        event = BillingEvents.build(eventCode, 2, result);
                    }
                }
                // This shared tail handles every failure that did not return early: the event is
                // logged first, then the result is reported.
                client.logEvent(event);
                client.reportResult(result);
            }
            else
            {
                client.logEvent(BillingEvents.build(12, 2, BillingResults.missingProductDetails));
            }

        }
    }

    public void PurchaseNoAds(View view)
    {
        try
        {
            launchBillingFlow(noAdsDetails);
        }
        catch(Exception e)
        {
            Toast.makeText(this, this.getResources().getString(R.string.retry_buy), Toast.LENGTH_SHORT).show();
        }
    }

    public void PurchaseFullPack(View view)
    {
        try
        {
            launchBillingFlow(fullPackDetails);
        }
        catch(Exception e)
        {
            Toast.makeText(this, this.getResources().getString(R.string.retry_buy), Toast.LENGTH_SHORT).show();
        }
    }

    public void PurchaseMacroProfile(View view)
    {
        try
        {
            launchBillingFlow(macroProfileDetails);
        }
        catch(Exception e)
        {
            Toast.makeText(this, this.getResources().getString(R.string.retry_buy), Toast.LENGTH_SHORT).show();
        }
    }

    public void PurchaseConnection(View view)
    {
        try
        {
            launchBillingFlow(connectionDetails);
        }
        catch(Exception e)
        {
            Toast.makeText(this, this.getResources().getString(R.string.retry_buy), Toast.LENGTH_SHORT).show();
        }
    }

    public void PurchaseMultiplayer(View view)
    {
        try
        {
            launchBillingFlow(multiplayerDetails);
        }
        catch(Exception e)
        {
            Toast.makeText(this, this.getResources().getString(R.string.retry_buy), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handles a completed purchase list. Only the first purchase is looked at, and only the first
     * element of the list returned by its a() is compared against the five product ids. The
     * matching flags are set, the matching rows are rewritten, and that purchase's token is sent
     * to be acknowledged.
     */
    public final void processPurchases(List<Purchase> purchases)
    {
        List<Purchase> validPurchases = purchases;

        // A null list is logged and ignored. A non-null list must hold at least one purchase,
        // because index 0 is read below without a size check.
        if (purchases != null)
        {
            Log.d("MAXJoypad_Store", "processPurchases: " + validPurchases.size() + " purchase(s)");
        }
        else
        {
            Log.d("MAXJoypad_Store", "processPurchases: with no purchases");
            return;
        }

        Log.d("MAXJoypad_Store", "processPurchases: acking a " + validPurchases.get(0).a().get(0) + " purchase.");
        // The store frame is swapped for the loading panel while the rows are rewritten, and
        // swapped back after the branch chain.
        this.findViewById(R.id.storeFrameLayout).setVisibility(View.INVISIBLE);
        this.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        if(validPurchases.get(0).a().get(0).equals("com.caltelix.maxjoypad_platform.noads"))
        {
            PurchaseState.hasNoAds = true;
            markNoAdsPurchased();
        }
        else if(validPurchases.get(0).a().get(0).equals("com.caltelix.maxjoypad_platform.fullpack"))
        {
            PurchaseState.hasFullPack = true;
            PurchaseState.hasNoAds = true;
            PurchaseState.hasMacroProfile = true;
            PurchaseState.hasConnection = true;
            PurchaseState.hasMultiplayer = true;
            try
            {markNoAdsPurchased();}
            catch(Exception e){}
            try
            {markMacroProfilePurchased();}
            catch(Exception e){}
            try
            {markConnectionPurchased();}
            catch(Exception e){}
            // The buy button's layout params are read after it is removed from the row, so the
            // purchased label takes the place and sizing the button had.
            LinearLayout relativeLayout = (LinearLayout)findViewById(R.id.relativeLayoutFullPack);
            View buyButton = relativeLayout.findViewById(R.id.buttonBuyFullPack);
            relativeLayout.removeView(buyButton);
            View priceTextView = relativeLayout.findViewById(R.id.textViewFullPackPrice);
            relativeLayout.removeView(priceTextView);
            TextView newTextView = createPurchasedView();
            relativeLayout.addView(newTextView, buyButton.getLayoutParams());
        }
        else if(validPurchases.get(0).a().get(0).equals("com.caltelix.maxjoypad_platform.macroprofilemanagement"))
        {
            PurchaseState.hasMacroProfile = true;
            markMacroProfilePurchased();
        }
        else if(validPurchases.get(0).a().get(0).equals("com.caltelix.maxjoypad_platform.connectionmanagement"))
        {
            PurchaseState.hasConnection = true;
            markConnectionPurchased();
        }
        else if(validPurchases.get(0).a().get(0).equals("com.caltelix.maxjoypad_platform.multiplayer"))
        {
            PurchaseState.hasMultiplayer = true;
            LinearLayout relativeLayout = (LinearLayout)findViewById(R.id.relativeLayoutMultiplayer);
            View buyButton = relativeLayout.findViewById(R.id.buttonBuyMultiplayer);
            relativeLayout.removeView(buyButton);
            View priceTextView = relativeLayout.findViewById(R.id.textViewMultiplayerPrice);
            relativeLayout.removeView(priceTextView);
            TextView newTextView = createPurchasedView();
            relativeLayout.addView(newTextView, buyButton.getLayoutParams());
        }

        this.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        this.findViewById(R.id.storeFrameLayout).setVisibility(View.VISIBLE);

        // The token is read from "token", falling back to "purchaseToken". optString with a
        // fallback returns a string rather than null, so a purchase without either key produces an
        // empty token, which the isEmpty branch below turns into invalidPurchaseToken.
        JSONObject purchase = validPurchases.get(0).c;
        {
            String purchaseToken = purchase.optString("token", purchase.optString("purchaseToken"));
            Log.d("MAXJoypad_Store", "acknowledgePurchase");
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            // The RequestBuilder carries the purchase token in value and is handed to the
            // acknowledge runnable.
            RequestBuilder params = new RequestBuilder(1);
            params.value = purchaseToken;
            {
                BillingConnection client = billingClient;
                BillingResponse billingResult;
                int eventCode;
                // The checks run in order: connection ready, then non-empty token, then
                // acknowledge support. The first failure decides the result and the event code
                // logged at the end.
                if (!client.isReady())
                {
                    billingResult = BillingResults.serviceDisconnected;
                    eventCode = 2;
                }
                else if (TextUtils.isEmpty(params.value))
                {
                    zzb.f("BillingClient", "Please provide a valid purchase token.");
                    billingResult = BillingResults.invalidPurchaseToken;
                    eventCode = 26;
                }
                else if (!client.supportsAcknowledge)
                {
                    billingResult = BillingResults.acknowledgeNotSupported;
                    eventCode = 27;
                }
                else
                {
                    // Submitted with a 30000 ms timeout, a TimeoutRunnable, and this activity. A
                    // non-null Future means the request was queued, so this method returns without
                    // logging an outcome.
                    if (client.submitTask(new BillingRunnable(client, params, this, 3), 30000L, new TimeoutRunnable(client, this, 14), client.getExecutorService()) != null)
                    {
                        return;
                    }
                    // A null Future falls back to the client's service-unavailable result.
                    billingResult = client.getServiceUnavailableResult();
                    eventCode = 25;
                }
                client.logEvent(BillingEvents.build(eventCode, 3, billingResult));
                // Only the outcomes decided here, without a queued request, reach this log call.
                logAcknowledgeResult(billingResult);
            }
        }
    }

    @Override
    public final void onBillingSetupFinished(BillingResponse billingResult)
    {
        if (billingResult.responseCode ==0)
        {
            BillingConnection thisClient = billingClient;
            RequestBuilder paramsBuilder = new RequestBuilder(2);
            paramsBuilder.value = "inapp";
            // The query is sent with a RequestBuilder built from the one that holds the "inapp"
            // type.
            RequestBuilder params = new RequestBuilder(paramsBuilder);
            thisClient.queryPurchasesAsync(params, this);
        }
    }

    @Override
    public final void onBillingServiceDisconnected()
    {
        Log.v("maxjoypad-store", "disconnected");
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResponse billingResult, List list)
    {
        List<Purchase> onQueryResponse = list;
        if (billingResult.responseCode ==0)
        {
            for(int i = 0; i<onQueryResponse.size(); i++)
            {
                Log.v("maxjoypad", (String) onQueryResponse.get(i).a().get(0));
                if(onQueryResponse.get(i).a().get(0).equals("com.caltelix.maxjoypad_platform.noads"))
                {
                    PurchaseState.hasNoAds = true;
                }
                else if(onQueryResponse.get(i).a().get(0).equals("com.caltelix.maxjoypad_platform.fullpack"))
                {
                    PurchaseState.hasFullPack = true;
                }
                else if(onQueryResponse.get(i).a().get(0).equals("com.caltelix.maxjoypad_platform.macroprofilemanagement"))
                {
                    PurchaseState.hasMacroProfile = true;
                }
                else if(onQueryResponse.get(i).a().get(0).equals("com.caltelix.maxjoypad_platform.connectionmanagement"))
                {
                    PurchaseState.hasConnection = true;
                }
                else if(onQueryResponse.get(i).a().get(0).equals("com.caltelix.maxjoypad_platform.multiplayer"))
                {
                    PurchaseState.hasMultiplayer = true;
                }
            }

            {
                // Query the details of the products not bought yet
                ArrayList<ProductEntry> productsToQuery = new ArrayList<>();
                if(!PurchaseState.hasNoAds)
                {
                    ProductEntryBuilder productNoAds = new ProductEntryBuilder(0);
                    productNoAds.productId = "com.caltelix.maxjoypad_platform.noads";
                    productNoAds.productType = "inapp";
                    productsToQuery.add(productNoAds.build());
                }
                if(!PurchaseState.hasFullPack)
                {
                    ProductEntryBuilder productFullPack = new ProductEntryBuilder(0);
                    productFullPack.productId = "com.caltelix.maxjoypad_platform.fullpack";
                    productFullPack.productType = "inapp";
                    productsToQuery.add(productFullPack.build());
                }
                if(!PurchaseState.hasMacroProfile)
                {
                    ProductEntryBuilder productMacroProfile = new ProductEntryBuilder(0);
                    productMacroProfile.productId = "com.caltelix.maxjoypad_platform.macroprofilemanagement";
                    productMacroProfile.productType = "inapp";
                    productsToQuery.add(productMacroProfile.build());
                }
                if(!PurchaseState.hasConnection)
                {
                    ProductEntryBuilder productConnection = new ProductEntryBuilder(0);
                    productConnection.productId = "com.caltelix.maxjoypad_platform.connectionmanagement";
                    productConnection.productType = "inapp";
                    productsToQuery.add(productConnection.build());
                }
                if(!PurchaseState.hasMultiplayer)
                {
                    ProductEntryBuilder productMultiplayer = new ProductEntryBuilder(0);
                    productMultiplayer.productId = "com.caltelix.maxjoypad_platform.multiplayer";
                    productMultiplayer.productType = "inapp";
                    productsToQuery.add(productMultiplayer.build());
                }
                BillingConnection thisBillingClient = billingClient;
                ProductQueryParams paramsQuery = new ProductQueryParams();
                // When everything is owned, no details query is sent, and the ScreenRefresher is
                // posted to the main looper after 50 ms directly.
                if (productsToQuery.isEmpty())
                {
                    new Handler(Looper.getMainLooper()).postDelayed(new ScreenRefresher(this, 1), 50L);
                    return;
                }
                // All entries use "inapp", so the set ends with one type and the check passes.
                // Mixing types, play_pass_subs aside, would throw.
                HashSet<String> productTypes = new HashSet<>();
                for (ProductEntry product : productsToQuery)
                {
                    if (!"play_pass_subs".equals(product.productType))
                    {
                        productTypes.add(product.productType);
                    }
                }
                if (productTypes.size() > 1)
                {
                    throw new IllegalArgumentException("All products should be of the same product type.");
                }
                paramsQuery.productList = zzai.q(productsToQuery);

                // The query is sent with a ProductQueryParams built from the one holding the
                // product list.
                ProductQueryParams paramsClient = new ProductQueryParams(paramsQuery);
                {
                    BillingConnection client = thisBillingClient;
                    BillingResponse result;
                    ArrayList productDetailsList;
                    // When the connection is not ready, or product details are unsupported, an
                    // empty list is passed synchronously to onProductDetailsResponse with the
                    // failure result. That method ignores non-zero codes, so no fields or prices
                    // change.
                    if (!client.isReady())
                    {
                        result = BillingResults.serviceDisconnected;
                        client.logEvent(BillingEvents.build(2, 7, result));
                        productDetailsList = new ArrayList<>();
                    }
                    else if (!client.supportsProductDetails)
                    {
                        zzb.f("BillingClient", "Querying product details is not supported.");
                        result = BillingResults.featureNotSupported;
                        client.logEvent(BillingEvents.build(20, 7, result));
                        productDetailsList = new ArrayList<>();
                    }
                    else
                    {
                        // Submitted with a 30000 ms timeout, a TimeoutRunnable, and this activity
                        // as the listener. A non-null Future means the request was queued, and the
                        // method returns here.
                        if (client.submitTask(new BillingRunnable(client, paramsClient, this, 0), 30000L, new TimeoutRunnable(client, this, 12), client.getExecutorService()) != null)
                        {
                            return;
                        }
                        result = client.getServiceUnavailableResult();
                        client.logEvent(BillingEvents.build(25, 7, result));
                        productDetailsList = new ArrayList<>();
                    }
                    onProductDetailsResponse(result, productDetailsList);
                }
            }


        }
    }

    @Override
    public final void onPurchasesUpdated(BillingResponse billingResult, List purchases)
    {
        BillingResponse responseCode = billingResult;
        if (responseCode != null)
        {
            int responseCode_ = responseCode.responseCode ;
            String debugMessage_ = responseCode.debugMessage;
            Log.d("MAXJoypad_Store", String.format("onPurchasesUpdated: %s %s", responseCode_, debugMessage_));
            if(responseCode_ != 0)
            {
                if (responseCode_ == 1)
                    Log.i("MAXJoypad_Store", "onPurchasesUpdated: User canceled the purchase");
                else if (responseCode_ == 7)
                    Log.i("MAXJoypad_Store", "onPurchasesUpdated: The user already owns this item");
                else if (responseCode_ == 5)
                {
                    Log.e("MAXJoypad_Store", "onPurchasesUpdated: Developer error means that Google Play does not recognize the configuration. If you are just getting started, make sure you have configured the application correctly in the Google Play Console. The SKU product ID must match and the APK you are using must be signed with release keys.");
                }
                else
                {
                    return;
                }
            }
            else if (purchases != null)
            {
                processPurchases(purchases);
            }
            else
            {
                Log.d("MAXJoypad_Store", "onPurchasesUpdated: null purchase list");
                processPurchases(null);
            }
        }
        else
        {
            // A null result is logged as a should-not-happen case and otherwise ignored.
            Log.wtf("MAXJoypad_Store", "onPurchasesUpdated: null BillingResult");
        }
    }

    /**
     * Logs the response code and debug message of an acknowledge result.
     */
    public final void logAcknowledgeResult(BillingResponse result) {
        Log.d("MAXJoypad_Store", "acknowledgePurchase: " + result.responseCode + " " + result.debugMessage);
    }

    /**
     * On a zero code, each returned product's details are cached in its field and its formatted
     * price in PurchaseState. Then a ScreenRefresher is posted to the main looper after 50 ms, so
     * the screen update runs on the main thread even when this result is delivered on another
     * thread. Non-zero codes change nothing.
     */
    public final void onProductDetailsResponse(BillingResponse result, ArrayList productDetailsList)
    {
        if(result.responseCode == 0)
        {
            for(ProductInfo details: (ArrayList<ProductInfo>) productDetailsList)
            {
                if(details.productId.equals("com.caltelix.maxjoypad_platform.noads"))
                {
                    // Every queried product is in-app, and its one-time offer details must be
                    // non-null here; a product without them would throw before its field or price
                    // is set.
                    PurchaseState.noAdsPrice = details.getOneTimePurchaseOfferDetails().formattedPrice;
                    noAdsDetails = details;
                }
                else if(details.productId.equals("com.caltelix.maxjoypad_platform.fullpack"))
                {
                    PurchaseState.fullPackPrice = details.getOneTimePurchaseOfferDetails().formattedPrice;
                    fullPackDetails = details;
                }
                else if(details.productId.equals("com.caltelix.maxjoypad_platform.macroprofilemanagement"))
                {
                    PurchaseState.macroProfilePrice = details.getOneTimePurchaseOfferDetails().formattedPrice;
                    macroProfileDetails = details;
                }
                else if(details.productId.equals("com.caltelix.maxjoypad_platform.connectionmanagement"))
                {
                    PurchaseState.connectionPrice = details.getOneTimePurchaseOfferDetails().formattedPrice;
                    connectionDetails = details;
                }
                else if(details.productId.equals("com.caltelix.maxjoypad_platform.multiplayer"))
                {
                    PurchaseState.multiplayerPrice = details.getOneTimePurchaseOfferDetails().formattedPrice;
                    multiplayerDetails = details;
                }
            }
            new Handler(Looper.getMainLooper()).postDelayed(
                    new ScreenRefresher(this, 1),
                    50L);

        }
    }

    /**
     * Returns a new white TextView showing the purchased string. It has no layout params, so the
     * caller supplies them when adding it to a row.
     */
    public final TextView createPurchasedView()
    {
        TextView newTextView = new TextView(this);
        newTextView.setText(R.string.purchased);
        newTextView.setTextColor(Color.WHITE);
        return newTextView;
    }

    /**
     * Replaces the macro-profile row's buy button and price with the purchased label, reusing the
     * button's layout params. A second call finds no button in the row and throws, which is why
     * the full-pack path wraps it.
     */
    public final void markMacroProfilePurchased()
    {
        LinearLayout relativeLayout = (LinearLayout)findViewById(R.id.relativeLayoutMacroProfile);
        View buyButton = relativeLayout.findViewById(R.id.buttonBuyMacroProfile);
        relativeLayout.removeView(buyButton);
        View priceTextView = relativeLayout.findViewById(R.id.textViewMacroProfilePrice);
        relativeLayout.removeView(priceTextView);
        TextView newTextView = createPurchasedView();
        relativeLayout.addView(newTextView, buyButton.getLayoutParams());
    }

    /**
     * Same row rewrite for no-ads, then hides the ad view. If onCreate already detached the ad
     * view, the lookup by id finds nothing and the visibility call throws.
     */
    public final void markNoAdsPurchased()
    {
        LinearLayout relativeLayout = (LinearLayout)findViewById(R.id.relativeLayoutNoAds);
        View buyButton = relativeLayout.findViewById(R.id.buttonBuyNoAds);
        relativeLayout.removeView(buyButton);
        View priceTextView = relativeLayout.findViewById(R.id.textViewnNoAdsPrice);
        relativeLayout.removeView(priceTextView);
        TextView newTextView = createPurchasedView();
        relativeLayout.addView(newTextView, buyButton.getLayoutParams());
        findViewById(R.id.adView).setVisibility(View.GONE);
    }

    /**
     * Same row rewrite for connection management, with the purchased label taking the buy button's
     * layout params.
     */
    public final void markConnectionPurchased()
    {
        LinearLayout relativeLayout = (LinearLayout)findViewById(R.id.relativeLayoutConnection);
        View buyButton = relativeLayout.findViewById(R.id.buttonBuyConnection);
        relativeLayout.removeView(buyButton);
        View priceTextView = relativeLayout.findViewById(R.id.textViewConnectionPrice);
        relativeLayout.removeView(priceTextView);
        TextView newTextView = createPurchasedView();
        relativeLayout.addView(newTextView, buyButton.getLayoutParams());
    }
}
