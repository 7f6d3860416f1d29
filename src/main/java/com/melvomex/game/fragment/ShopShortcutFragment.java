/*
 * Lets the player flip through every shop returned by MapPool in a ViewPager, one ShopView per
 * page, with a page indicator. The page shown is stored in ScreenConfig whenever a page is
 * selected, and it is restored when the view is built. Scroll events reach the indicator and
 * ScreenConfig only between onResume and onPause, because the page-change listener is attached and
 * detached there. Purchases on any page are only passed on to the host's ShopActionListener; the
 * beans are shown as MapPool returned them.
 */
package com.melvomex.game.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvomex.game.bean.ShopBean;
import com.melvomex.game.config.ScreenConfig;
import com.melvomex.game.data.MapPool;
import com.melvomex.game.widget.PageIndicatorView;
import com.melvomex.game.widget.ShopView;
import com.melvomex.magictower.R;

public class ShopShortcutFragment extends BaseFragment {

    private ViewPager viewPager;

    private PageIndicatorView pageIndicator;

    private ShopBean[] shopBeans;

    private ShopFragment.ShopActionListener listener;

    @Override
    public void setCallback(FragmentCallback2 callback) {
        listener = (ShopFragment.ShopActionListener) callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment creation; both the adapter's page count and the indicator's
        // count come from this array.
        shopBeans = MapPool.getShopBeans();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        viewPager.setAdapter(new ShopPagerAdapter());
        // This runs before the page-change listener is attached in onResume, so restoring the page
        // does not store it again. That is why the indicator is set by hand below, with offset 0.
        viewPager.setCurrentItem(ScreenConfig.getShopPage());


        pageIndicator = (PageIndicatorView) view.findViewById(R.id.page_indicator);
        pageIndicator.setIndicatorCount(shopBeans.length);
        pageIndicator.setPage(ScreenConfig.getShopPage(), 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.setOnPageChangeListener(null);
    }

    /**
     * Each page's key object is its ShopView itself, which is why isViewFromObject compares by
     * identity and destroyItem removes that object from the container.
     */
    private class ShopPagerAdapter extends PagerAdapter {


        @Override
        public int getCount() {
            return shopBeans.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ShopView shopView = new ShopView(getActivity());
            shopView.setShopBean(shopBeans[position]);
            shopView.setOnCloseListener(closeListener);
            shopView.setOnButtonClickListener(shopActionListener);
            container.addView(shopView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return shopView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    private ShopView.OnPurchaseListener shopActionListener = new ShopView.OnPurchaseListener() {
        @Override
        public void onPurchase() {
            if (listener != null) listener.onAction();
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Passes the fractional offset along with the page, so the indicator can show
            // positions between two pages while scrolling.
            pageIndicator.setPage(position, positionOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Only a settled selection is saved; partial scrolls move the indicator but leave the
            // stored page alone.
            ScreenConfig.setShopPage(position);
        }
    };

}
