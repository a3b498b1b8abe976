/*
 * Runs an in-app billing flow as a state machine kept in `state`, with the AppLog helper doing the
 * service work and calling back into this fragment. A payload that arrives in IDLE starts the
 * helper. Products are queried, then inventory; after that, earlier purchases are consumed, a
 * subscription is verified through SignatureCallback, or a purchase or picker is launched, and
 * each finished or failed path returns to IDLE. While the fragment is paused, the `visible` flag
 * sends results to showStatus or sets showPending so that onResume can redraw the product view.
 */
package app.core;

import android.os.Bundle;

import com.telteno.billing.v3.SkuDetails;

import java.util.ArrayList;
import java.util.LinkedList;

import junit.framework.Assert;

public class BillingFragment extends BaseFragment implements AppLog.BillingHelperListener {
    public static final String EXTRA_ENABLE_LLOG = "enablellog";
    public static final String EXTRA_ENABLE_SUBSCRIPTIONS =
            "enablesubscriptions";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_ONEID_TOKEN = "oneidtoken";
    private static final String EXTRA_PAYLOAD = "payload";
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_APPID = "appid";
    private static final String EXTRA_UUID = "uuid";
    private static final String EXTRA_OBSERVER = "observer";

    /**
     * Builds a fragment with type fixed at 2, no payload or token, subscriptions off and logging
     * on. The view class is stored as a Serializable and instantiated in onCreate, so it needs an
     * accessible no-argument constructor.
     */
    public static final BillingFragment newInstance(final String url, String appid,
            Class<? extends BillingView> cls, String uuid) {
      final BillingFragment f = new BillingFragment();
      final Bundle arguments = new Bundle();
      arguments.putString(EXTRA_URL, url);
      arguments.putInt(EXTRA_TYPE, 2);
      arguments.putString(EXTRA_APPID, appid);
      arguments.putString(EXTRA_PAYLOAD, null);
      arguments.putSerializable(EXTRA_OBSERVER, cls);
      arguments.putString(EXTRA_ONEID_TOKEN, null);
      arguments.putBoolean(EXTRA_ENABLE_SUBSCRIPTIONS, false);
      arguments.putString(EXTRA_UUID, uuid);
      arguments.putBoolean(EXTRA_ENABLE_LLOG, true);
      f.setArguments(arguments);
      return f;
    }

    /**
     * Receives every user-facing result; the integer arguments to showStatus and showStatusItem
     * are codes chosen by the callbacks below.
     */
    public interface BillingView {
      void showProduct(Activity2 acticity);
      void showProductWithToken(Activity2 host, String token);
      void showStatus(int status);
      void showStatusItem(int status, Activity2 host);
      void loadPayload(String sku);

      void launchPurchase(FragmentManager product);
      void launchSubscription(FragmentManager product, ArrayList tagByName,
          String token);
    }

    /**
     * The constants run from 1 to 7 in declaration order, so a state minus one is its index in
     * STATES; onSaveInstanceState and onCreate rely on this to store and restore a state as an
     * index.
     */
    public static final class State {
      public static final int IDLE = 1;
      public static final int LOADING = IDLE + 1;
      public static final int QUERYING = LOADING + 1;
      public static final int PICKING = QUERYING + 1;
      public static final int PURCHASING = PICKING + 1;
      public static final int CONSUMING_PENDING = PURCHASING + 1;
      public static final int CONSUMING = CONSUMING_PENDING + 1;

      private static final int[] STATES = { IDLE, LOADING, QUERYING, PICKING,
          PURCHASING, CONSUMING_PENDING, CONSUMING };

      /**
       * Returns a copy so callers cannot alter the shared order table.
       */
      public static int[] values() {
        return (int[]) STATES.clone();
      }

      protected State() {}
    }

    private final String stateKey = "state";

    public AppLog helper;
    public String payload;
    public BillingView view;
    /**
     * Current step of the flow, one of the State constants; each callback asserts the step it
     * expects, so a call arriving out of order fails with an AssertionFailedError.
     */
    public int state;

    private boolean logEnabled;
    /**
     * Set once a subscription is handed to the helper and cleared when a purchase or consume
     * finishes; if it is still set at onResume, status item 4 is shown.
     */
    private boolean pendingPurchase;
    /**
     * Set when a result arrived while paused; onResume clears it and redraws the product view.
     */
    private boolean showPending;
    /**
     * Set by onResume and cleared by onPause; decides whether results update the screen now or are
     * deferred.
     */
    private boolean visible;

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setUpView();
    }

    /** An idle fragment closes a purchase dialog left over from an earlier flow. */
    private void setUpView() {
        if (state == State.IDLE) {
            view.showProduct(getHostActivity());
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logEnabled = getArguments().getBoolean(EXTRA_ENABLE_LLOG);

        // The view must exist before the saved-state branch below, which already calls into it; a
        // class that cannot be instantiated aborts creation with a RuntimeException.
        final Class<? extends BillingView> cls = (Class<? extends BillingView>)
                getArguments().getSerializable(EXTRA_OBSERVER);
        try {
            this.view = cls.newInstance();
        } catch (Exception e1) {
            throw new RuntimeException(e1);
        }
        this.payload = getArguments().getString(EXTRA_PAYLOAD);

        String url = getArguments().getString(EXTRA_URL);
        int type = getArguments().getInt(EXTRA_TYPE);
        String appid = getArguments().getString(EXTRA_APPID);
        String oneid = getArguments().getString(EXTRA_ONEID_TOKEN);
        String uuid = getArguments().getString(EXTRA_UUID);
        PurchaseServer server = PurchaseServer.createServer(url, type, appid,
                oneid, uuid);
        server.logEnabled = logEnabled;

        // The saved value is an index (state minus one): PICKING saved as 3 maps back through
        // values()[3] to PICKING and reopens the picker, while any other step only redraws the
        // product view. A missing key reads as 0, which is IDLE, and the restored step only
        // chooses the view call because state is reset to IDLE just after.
        if (savedInstanceState != null) {
            int[] values = State.values();
            int sptate = savedInstanceState.getInt(stateKey);
            switch (values[sptate]) {
                case State.PICKING:
                    view.launchPurchase(getProductDetails());
                    break;
                case State.IDLE:
                case State.LOADING:
                case State.QUERYING:
                case State.PURCHASING:
                case State.CONSUMING:
                case State.CONSUMING_PENDING:
                    view.showProduct(getHostActivity());
                    break;
            }
        }

        state = State.IDLE;

        // The helper gets the same logging flag as the server, plus the payload from the
        // arguments, which newInstance leaves null.
        this.helper = new AppLog(getHostActivity(), this, server);
        this.helper.logEnabled = logEnabled;
        boolean subs = getArguments().getBoolean(EXTRA_ENABLE_SUBSCRIPTIONS);
        this.helper.subscriptionsEnabled = subs;
        this.helper.setPayload(payload);
    }

    /**
     * Starts a flow only from IDLE and only after onCreate has built the helper; a payload
     * arriving mid-flow is dropped, not queued. LOADING is set before helper.start() so that the
     * assertion in onProductsQueried holds.
     */
    public final void onPayloadLoaded(String newPayload) {
        if (helper == null) {
            return;
        }

        if (state != State.IDLE) {
            return;
        }

        payload = newPayload;

        state = State.LOADING;
        view.showStatusItem(0, getHostActivity());
        helper.start();
    }

    @Override
    public final void onPayloadChanged(String newPayload) {
        // A null payload is ignored rather than starting a flow without one.
        if (newPayload != null) {
            onPayloadLoaded(newPayload);
        }
    }

    @Override
    public final void onProductsQueried(BillingResult result,
            LinkedList products) {
        new StringBuilder().append("Product query finished: ").append(result)
                .append(", products ").append(products);

        // Callbacks arriving before onCreate has built the helper are ignored; the same guard
        // opens each helper callback below.
        if (helper == null) {
            return;
        }
        Assert.assertTrue(state == State.LOADING);
        // A non-zero response code is a failure: the flow returns to IDLE and either shows status
        // item 1 now or defers the redraw to onResume.
        if (result.responseCode != 0) {
            new StringBuilder().append("Product query finished: ").append(result)
            .append(", products ").append(products);
            state = State.IDLE;
            if (visible) {
                view.showProduct(getHostActivity());
                view.showStatusItem(1, getHostActivity());
            } else {
                showPending = true;
            }
            return;
        }

        // No products ends the flow at once, handing the view a null token.
        if (products.isEmpty()) {
            state = State.IDLE;
            view.showProductWithToken(getHostActivity(), null);
            return;
        }

        // An inventory query follows only when products exist; it runs now if helper.service is
        // already set, otherwise it stays stored in helper.inventoryQuery.
        state = State.QUERYING;
        helper.inventoryQuery = helper.new InventoryQuery(products);
        if (helper.service != null) {
            helper.inventoryQuery.execute();
        }
    }

    @Override
    public final void onInventoryQueried(BillingResult result,
            ItemIndex inventory) {
        new StringBuilder().append("Query inventory finished: ").append(result);

        if (helper == null) {
            return;
        }

        // A flow that is already back in IDLE discards a late inventory result.
        if (state == State.IDLE) {
            return;
        }

        Assert.assertTrue(state == State.QUERYING);
        if (result.responseCode != 0) {
            new StringBuilder().append("Query inventory finished: ").append(result);
            if (visible) {
                view.showProduct(getHostActivity());

                // Response -1003 maps to status item 3 and -1011 to item 5; any other code shows
                // item 1.
                switch (result.responseCode) {
                case -1003:
                    view.showStatusItem(3, getHostActivity());
                    break;
                case -1011:
                    view.showStatusItem(5, getHostActivity());
                    break;
                default:
                    view.showStatusItem(1, getHostActivity());
                    break;
                }
                state = State.IDLE;
            } else {
                showPending = true;
                state = State.IDLE;
            }
            return;
        }
        // filter previously purchased items before enumerating
        final ArrayList<Purchase> previousItems = new ArrayList<Purchase>();
        final ArrayList<Purchase> all = new ArrayList<Purchase>(
                inventory.entries.values());
        // The first subscription entry wins and moves the flow to PURCHASING.
        // onSubscriptionStarted then advances it to CONSUMING_PENDING, and SignatureCallback later
        // calls onPurchaseFinished; purchases collected before that entry are not consumed because
        // of the return.
        for (final Purchase p : all) {
            if (p.itemType.equals("subs")) {
                state = State.PURCHASING;
                String purchaseData = Purchase.encodePayload(payload);
                Purchase.encodePayload(p.developerPayload);
                onSubscriptionStarted();
                helper.subscribe(p.productId, p.orderId, purchaseData, new SignatureCallback(this, p));
                return;
            }
            previousItems.add(p);
        }
        // Earlier non-subscription purchases are all consumed before anything new is offered;
        // onConsumeFinished then returns the flow to IDLE.
        if (previousItems.size() > 0) {
            state = State.CONSUMING;
            // consume before enumerating
            helper.consume(previousItems);
            return;
        }

        if (visible) {
            view.showProduct(getHostActivity());
            final ArrayList<SkuDetails> all2 = new ArrayList<SkuDetails>(
                    inventory.tagsByName.values());
            // Zero products shows status item 2 and ends the flow, one product goes straight to
            // the purchase flow, and two or more open the picker in PICKING.
            if (all2.size() == 0) {
                view.showStatusItem(2, getHostActivity());
                state = State.IDLE;
                return;
            }
            if (all2.size() == 1) {
                state = State.PURCHASING;
                view.loadPayload(all2.get(0).productId);
                helper.launchPurchaseFlow(getHostActivity(), all2.get(0).productId,
                        all2.get(0).type, payload);
            } else {
                state = State.PICKING;
                view.launchSubscription(getProductDetails(),
                        new ArrayList<SkuDetails>(inventory.tagsByName.values()),
                        getTag());
            }
        } else {
            showPending = true;
            state = State.IDLE;
        }
    }

    @Override
    public final void onPurchaseFinished(BillingResult result, Purchase sku) {
        new StringBuilder().append("Purchase finished: ").append(result)
                .append(", purchase: ").append(sku);

        if (helper == null) {
            return;
        }

        // PURCHASING is the direct purchase path; CONSUMING_PENDING is the subscription path after
        // onSubscriptionStarted.
        Assert.assertTrue(state == State.PURCHASING
                || state == State.CONSUMING_PENDING);
        if (result.responseCode != 0) {
            new StringBuilder().append("Purchase finished: ").append(result)
                    .append(", purchase: ").append(sku);
            // On failure, only the subscription path redraws the product view.
            if (state == State.CONSUMING_PENDING) {
                if (visible) {
                    view.showProduct(getHostActivity());
                } else {
                    showPending = true;
                }
            }
            // Each failure code has a status item for the visible case and a status code for the
            // paused case: -1005 gives 7 or 4, -1003 gives 3 or 3, and any other code gives 1 or
            // 2.
            switch (result.responseCode) {
            case -1005:
                if (visible) {
                    view.showStatusItem(7,
                            getHostActivity());
                } else {
                    view.showStatus(4);
                }
                break;
            case -1003:
                if (visible) {
                    view.showStatusItem(3,
                            getHostActivity());
                } else {
                    view.showStatus(3);
                }
                break;
            default:
                if (visible) {
                    view.showStatusItem(1, getHostActivity());
                } else {
                    view.showStatus(2);
                }
                break;
            }
            pendingPurchase = false;
            state = State.IDLE;
            return;
        }

        // CONSUMING is set first because onConsumeFinished asserts it, including on the
        // subscription branch, which calls it directly with a synthesized success instead of
        // consuming.
        state = State.CONSUMING;
        if(sku!=null&&sku.itemType.equals("subs")){
            onConsumeFinished(sku, new BillingResult(0,"Don't consume 'subs' item."));
        }else {
            ArrayList<Purchase> items = new ArrayList<Purchase>();
            items.add(sku);
            helper.consume(items);
        }
    }

    @Override
    public final void onConsumeFinished(Purchase sku, BillingResult result) {
        new StringBuilder().append("onConsumeFinished: ").append(result);
        if (helper == null) {
            return;
        }

        Assert.assertTrue(state == State.CONSUMING);

        // A finished consume always returns the flow to IDLE, whether it succeeded or not.
        pendingPurchase = false;
        state = State.IDLE;

        if (visible) {
            view.showProduct(getHostActivity());
        } else {
            showPending = true;
        }

        // On success the purchase token goes to the view when visible, or status 1 when paused; on
        // failure the view shows item 1 or status 2.
        if (result.responseCode == 0) {
            if (visible) {
                view.showProductWithToken(getHostActivity(),
                        sku.purchaseToken);
            } else {
                view.showStatus(1);
            }
        } else {
            if (visible) {
                view.showStatusItem(1, getHostActivity());
            } else {
                view.showStatus(2);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        visible = true;

        // Results that arrived while paused are replayed here, with the pending-purchase notice
        // first.
        if (pendingPurchase) {
            pendingPurchase = false;
            view.showStatusItem(4, getHostActivity());
        }

        if (showPending) {
            showPending = false;
            view.showProduct(getHostActivity());
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        visible = false;
    }

    @Override
    public final void onSubscriptionStarted() {
        if (helper == null) {
            return;
        }

        // Valid only right after onInventoryQueried has set PURCHASING for a subscription.
        Assert.assertTrue(state == State.PURCHASING);
        state = State.CONSUMING_PENDING;
        pendingPurchase = true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Stores the step as an index into State.values(); for example QUERYING (3) is saved as 2.
        outState.putInt(stateKey, state - 1);
    }

}
