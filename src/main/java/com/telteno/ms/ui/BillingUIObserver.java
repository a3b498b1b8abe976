/*
 * Carries out the billing view callbacks for the shop screens. It shows a product picker as a
 * dialog fragment, and it reports purchase progress and results through AppDialog dialogs and
 * status notifications. It also tracks the source of each purchase. The picker returns the chosen
 * SKU to the BillingFragment found by a caller tag, moving that fragment's state forward and
 * starting the purchase flow. The purchase-status dialogs all share the tag "iab_dialog_purchase",
 * which lets showProduct dismiss whichever one is open.
 */
package com.telteno.ms.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telteno.billing.v3.SkuDetails;
import com.telteno.ms.engine.MobileSecurityApplication;
import com.telteno.ms.telteno_pc.R;
import com.telteno.ms.tracking.TrackingHelper;

import java.util.ArrayList;
import java.util.LinkedList;

import junit.framework.Assert;

import app.core.Activity2;
import app.core.DialogFragmentBase;
import app.core.BillingFragment;
import app.core.FragmentOwner;
import app.core.NotificationHelper;
import app.core.FragmentManager;

public class BillingUIObserver implements BillingFragment.BillingView
{
  /**
   * Notification helper bound to the application instance rather than to any activity.
   */
  private final NotificationHelper billingManager = new NotificationHelper(MobileSecurityApplication.getInstance());
  /**
   * Set through loadPayload and sent with the success tracking event; "unknown" is reported while
   * it is null.
   */
  private String purchaseSource = null;
  private final String successDialogTag = "iab_dialog_success";

  /**
   * Closes the picker opened by launchSubscription, found by the same fragment tag.
   */
  @Override
  public final void launchPurchase(FragmentManager paramProductDetails)
  {
    ((DialogFragmentBase)paramProductDetails.findFragmentByTag("ProductListDialogFragment")).dismiss();
  }

  @Override
  public final void launchSubscription(FragmentManager paramProductDetails, ArrayList paramArrayList, String paramString)
  {
    FragmentOwner localFragmentOwner = paramProductDetails.beginTransaction();
    // The caller tag is passed along so the picker can find the BillingFragment again when an item
    // is chosen or the dialog is cancelled.
    ProductListDialogFragment.newInstance(paramArrayList, paramString).show(localFragmentOwner, "ProductListDialogFragment");
  }

  @Override
  public final void loadPayload(String paramString)
  {
    this.purchaseSource = paramString;
  }

  @Override
  public final void showProduct(Activity2 paramActivity2)
  {
    AppDialog.dismissDialog("iab_dialog_purchase", paramActivity2);
  }

  @Override
  public final void showProductWithToken(final Activity2 paramActivity2, String paramString)
  {
    // With no token the purchase dialog is closed and a web page is opened instead, with language
    // parameters added to the URL.
    if (paramString == null)
    {
      AppDialog.dismissDialog("iab_dialog_purchase", paramActivity2);
      paramActivity2.getResources();
      paramActivity2.getResources();
      UiHelper.openUrl(paramActivity2, UiHelper.appendLanguageParams(""));
      return;
    }
    AppDialog.IDialogListener local1 = new AppDialog.IDialogListener()
    {
      @Override
      public final void onOtherButton(int paramAnonymousInt, String paramAnonymousString)
      {
      }

      @Override
      public final void onButtonResult(int paramAnonymousInt, String paramAnonymousString)
      {
        // Reacts only to the success dialog; other dialog tags reaching this listener are ignored.
        if ("iab_dialog_success".equals(paramAnonymousString))
        {
          Intent localIntent = new Intent(paramActivity2, paramActivity2.getClass());
          localIntent.putExtra("intent_purchase_success", true);
          // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing instance of this activity
          // is reused and the activities above it are closed, rather than stacking a new copy.
          localIntent.setFlags(67108864);
          paramActivity2.startActivity(localIntent);
        }
      }
    };
    AppDialog.showTypeSevenDialog(605, null, "iab_dialog_success", paramActivity2, local1);
    // Tracks the purchase together with the source stored by loadPayload.
    TrackingHelper.getInstance().trackEvent(20, this.purchaseSource == null ? "unknown" : this.purchaseSource);
  }

  @Override
  public final void showStatus(int paramInt)
  {
    // Only statuses 1 to 3 produce a notification; any other value does nothing.
    switch (paramInt)
    {
    case 1:
      this.billingManager.showNotification(-32);
      return;
    case 2:
      this.billingManager.showNotification(-31);
      return;
    case 3:
      this.billingManager.showNotification(-33);
      break;
    default:
      break;
    }
  }

  @Override
  public final void showStatusItem(int paramInt, Activity2 paramActivity2)
  {
    // Every case uses the same tag, so one showProduct call can dismiss whichever status dialog is
    // showing; unknown statuses show nothing.
    String str = "iab_dialog_purchase";
    switch (paramInt)
    {
    case 0:
      AppDialog.showTypeOneDialog(6, str, paramActivity2, null);
      return;
    case 1:
      AppDialog.showTypeTwoDialog(108, null, str, paramActivity2, null);
      return;
    case 2:
      AppDialog.showTypeTwoDialog(111, null, str, paramActivity2, null);
      return;
    case 3:
      AppDialog.showTypeTwoDialog(109, null, str, paramActivity2, null);
      return;
    case 4:
      AppDialog.showTypeOneDialog(7, str, paramActivity2, null);
      return;
    case 5:
      AppDialog.showTypeTwoDialog(110, null, str, paramActivity2, null);
      break;
    default:
      break;
    }
  }

  public static class ProductListDialogFragment extends DialogFragmentBase
  {
    public static ProductListDialogFragment newInstance(ArrayList paramArrayList, String paramString)
    {
      ProductListDialogFragment localProductListDialogFragment = new ProductListDialogFragment();
      Bundle localBundle = new Bundle();
      // The list is copied into a SkuDetails array so it can be stored as a parcelable array; any
      // element that is not a SkuDetails makes toArray throw ArrayStoreException.
      localBundle.putParcelableArray("products", (Parcelable[])paramArrayList.toArray(new SkuDetails[paramArrayList.size()]));
      localBundle.putString("caller_tag", paramString);
      localProductListDialogFragment.setArguments(localBundle);
      return localProductListDialogFragment;
    }

    @Override
    public final void onCreate(Bundle paramBundle)
    {
      super.onCreate(paramBundle);
      setStyle(1, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
    {
      View localView = paramLayoutInflater.inflate(R.layout.dialog_product_list, paramViewGroup);
      Parcelable[] arrayOfParcelable = getArguments().getParcelableArray("products");
      // The SKUs are copied into a list that both the adapter and the click listener use, so a
      // clicked row position picks the same SKU that row shows.
      final LinkedList localLinkedList = new LinkedList();
      int i = arrayOfParcelable.length;
      for (int j = 0; j < i; j++)
        localLinkedList.add((SkuDetails)arrayOfParcelable[j]);
      ProductListAdapter localProductListAdapter = new ProductListAdapter(getActivity(), localLinkedList);
      ((ListView)localView.findViewById(R.id.listViewProducts)).setAdapter(localProductListAdapter);
      ((ListView)localView.findViewById(R.id.listViewProducts)).setOnItemClickListener(new AdapterView.OnItemClickListener()
      {
        public void onItemClick(AdapterView<?> paramAnonymousAdapterView, View paramAnonymousView, int paramAnonymousInt, long paramAnonymousLong)
        {
          // The picker is dismissed before the caller fragment is looked up.
          BillingUIObserver.ProductListDialogFragment.this.dismiss();
          BillingFragment localBillingFragment = (BillingFragment)BillingUIObserver.ProductListDialogFragment.this.getFragmentManager().findFragmentByTag(BillingUIObserver.ProductListDialogFragment.this.getArguments().getString("caller_tag"));
          SkuDetails localSkuDetails = (SkuDetails)localLinkedList.get(paramAnonymousInt);
          String str1 = localSkuDetails.productId;
          String str2 = localSkuDetails.type;
          // Nothing happens without a billing helper; otherwise the fragment must be in PICKING,
          // moves to state 5, passes the product id to its view's loadPayload and starts the
          // purchase flow with its own payload.
          if (localBillingFragment.helper != null)
          {
            Assert.assertTrue(localBillingFragment.state == BillingFragment.State.PICKING);
            localBillingFragment.state = 5;
            localBillingFragment.view.loadPayload(str1);
            localBillingFragment.helper.launchPurchaseFlow(localBillingFragment.getHostActivity(), str1, str2, localBillingFragment.payload);
          }
        }
      });
      return localView;
    }

    public void onCancel(DialogInterface paramDialogInterface)
    {
      super.onCancel(paramDialogInterface);
      // Cancelling the picker requires PICKING and returns the caller fragment to state 1.
      BillingFragment localBillingFragment = (BillingFragment)getFragmentManager().findFragmentByTag(getArguments().getString("caller_tag"));
      Assert.assertTrue(localBillingFragment.state == BillingFragment.State.PICKING);
      localBillingFragment.state = 1;
    }
  }

  static class ProductListAdapter extends ArrayAdapter<SkuDetails>
  {
    private final Activity2 context;
    private final LinkedList products;

    public ProductListAdapter(Activity2 paramActivity2, LinkedList paramLinkedList)
    {
      super(paramActivity2, R.layout.iab_product_item, paramLinkedList);
      this.context = paramActivity2;
      this.products = paramLinkedList;
    }

    /**
     * Rows are recycled: a new row is inflated only when none is given, and its ViewHolder is kept
     * in the view's tag for later reuse.
     */
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
    {
      ViewHolder localViewHolder;
      if (paramView == null)
      {
        paramView = ((LayoutInflater)this.context.getSystemService("layout_inflater")).inflate(R.layout.iab_product_item, paramViewGroup, false);
        localViewHolder = new ViewHolder(paramView);
        paramView.setTag(localViewHolder);
      }
      else
      {
        localViewHolder = (ViewHolder)paramView.getTag();
      }
      SkuDetails localSkuDetails = (SkuDetails)this.products.get(paramInt);
      localViewHolder.titleView.setText(localSkuDetails.title);
      localViewHolder.priceView.setText(localSkuDetails.price);
      return paramView;
    }

    private class ViewHolder
    {
      TextView priceView;
      TextView titleView;

      ViewHolder(View paramView)
      {
        this.titleView = ((TextView)paramView.findViewById(R.id.iab_product_title));
        this.priceView = ((TextView)paramView.findViewById(R.id.iab_product_price));
      }
    }
  }
}
