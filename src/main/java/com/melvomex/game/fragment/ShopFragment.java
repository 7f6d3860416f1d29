/*
 * Shows one shop in a ShopView. For shops whose style is "mt50_shop", it builds the displayed
 * texts from purchase counters kept in the shared game arguments. onCreate reads the ShopBean from
 * the fragment arguments and picks either that bean or a formatted copy, and onCreateView hands
 * the chosen bean to the view. After each purchase the listener is told first; then the counters
 * move on and a freshly formatted copy replaces the view's bean, so the next offer appears without
 * recreating the fragment.
 */
package com.melvomex.game.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvomex.game.bean.GameMain;
import com.melvomex.game.bean.ShopBean;
import com.melvomex.game.image.GameContext;
import com.melvomex.game.widget.ShopView;

public class ShopFragment extends BaseFragment {

    /**
     * Template read from the arguments and never changed, so the formatted copy can be rebuilt
     * from it after every purchase.
     */
    private ShopBean shopBean;
    /**
     * Bean handed to the view at creation: the same object as shopBean for other styles, a
     * formatted copy for "mt50_shop".
     */
    private ShopBean bean;

    private GameMain gameMain;

    private ShopActionListener listener;

    @Override
    public void setCallback(FragmentCallback2 callback) {
        listener = (ShopActionListener) callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gameMain = GameContext.getInstance().getGameMain();

        shopBean = (ShopBean) getArguments().getSerializable("shop_bean");

        if ("mt50_shop".equals(shopBean.style)) {
            bean = createMt50ShopBean();
        } else {
            bean = shopBean;
        }
    }

    private void increaseBuyCount() {
        // Stores the new base price (old base plus 20 per earlier purchase) and counts one more
        // purchase. For example, base 20 after 1 purchase becomes base 40 with a count of 2, so
        // createMt50ShopBean then shows 40 + 2 * 20 = 80.
        int shopLastPrice = gameMain.gameArgs.get("shop_last_price");
        int shopBuyTimes = gameMain.gameArgs.get("shop_buy_times");

        shopLastPrice += shopBuyTimes * 20;
        shopBuyTimes++;

        gameMain.gameArgs.put("shop_last_price", shopLastPrice);
        gameMain.gameArgs.put("shop_buy_times", shopBuyTimes);
    }

    // The price grows by 20 for every earlier purchase
    private ShopBean createMt50ShopBean() {
        int shopLastPrice = gameMain.gameArgs.get("shop_last_price");
        int shopBuyTimes = gameMain.gameArgs.get("shop_buy_times");
        shopLastPrice += shopBuyTimes * 20;

        ShopBean bean = new ShopBean();

        // Only the title and the first option's text get the price filled in; the other options
        // keep their text as written, and only their condition and action strings are formatted.
        bean.title = String.format(shopBean.title, shopLastPrice);

        // Option 0 is always built, so the template needs at least one option; the copy has as
        // many options as the template.
        int optionCount = shopBean.options.length;
        bean.options = new ShopBean.ShopOption[optionCount];

        // The first option's amount is 100 times the purchase count plus one: 100 before any
        // purchase, 300 after two.
        int price = 100 * (shopBuyTimes + 1);
        bean.options[0] = new ShopBean.ShopOption();
        bean.options[0].text = String.format(shopBean.options[0].text, price);
        bean.options[0].condition = String.format(shopBean.options[0].condition, shopLastPrice);
        // The action string takes two values in this order: the current price, then the option
        // amount.
        bean.options[0].action = String.format(shopBean.options[0].action, shopLastPrice, price);

        for (int i = 1; i < optionCount; i++) {
            bean.options[i] = new ShopBean.ShopOption();
            bean.options[i].text = shopBean.options[i].text;
            bean.options[i].condition = String.format(shopBean.options[i].condition, shopLastPrice);
            bean.options[i].action = String.format(shopBean.options[i].action, shopLastPrice);
        }
        return bean;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ShopView view = new ShopView(getActivity());
        view.setOnCloseListener(closeListener);
        view.setShopBean(bean);
        view.setOnButtonClickListener(new ShopView.OnPurchaseListener() {
            @Override
            public void onPurchase() {
                if (listener != null) listener.onAction();
                // The counters move only after the listener has run, and only for "mt50_shop";
                // other shops keep showing the same bean.
                if ("mt50_shop".equals(shopBean.style)) {
                    increaseBuyCount();
                    view.setShopBean(createMt50ShopBean());
                }
            }
        });
        return view;
    }

    public interface ShopActionListener extends FragmentCallback2 {
        void onAction();
    }

}
