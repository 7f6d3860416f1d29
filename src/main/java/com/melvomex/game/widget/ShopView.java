/*
 * Shows a shop screen with a title and up to three option buttons, filled from a ShopBean. Each
 * button carries its option as a tag. A click evaluates the option's condition against the shared
 * GameContext. If the condition holds, it plays a success sound, runs the option's action and
 * notifies the purchase listener; otherwise it plays an error sound. Closing is handled by
 * whatever listener is set on the back button.
 */
package com.melvomex.game.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvomex.game.activity.SoundPlayer;
import com.melvomex.game.bean.ShopBean;
import com.melvomex.game.expression.ExpressionEvaluator;
import com.melvomex.game.image.GameContext;
import com.melvomex.magictower.R;

public class ShopView extends LinearLayout {

    public interface OnPurchaseListener {

        void onPurchase();
    }

    private OnPurchaseListener buyListener;

    private TextView titleView;
    private Button[] optionButtons;
    private View closeButton;

    /**
     * Shared by all option buttons; the tag set in setShopBean tells which option was hit. A click
     * on a view without a ShopOption tag does nothing.
     */
    private View.OnClickListener optionClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            GameContext context = GameContext.getInstance();
            if (tag instanceof ShopBean.ShopOption) {
                ShopBean.ShopOption shopOption = (ShopBean.ShopOption) tag;
                if (ExpressionEvaluator.evaluateBoolean(context,
                        shopOption.condition)) {
                    SoundPlayer.playEffect(SoundPlayer.SoundEffect.buySuccess);

                    // The action runs before the listener is called, so the listener sees the
                    // state after the purchase.
                    ExpressionEvaluator.execute(context, shopOption.action);

                    // The listener is optional; with none set, a purchase still applies.
                    if (buyListener != null) {
                        buyListener.onPurchase();
                    }

                } else {
                    SoundPlayer.playEffect(SoundPlayer.SoundEffect.buyError);
                }
            }
        }
    };

    public ShopView(Context context) {
        this(context, null);
    }

    public ShopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundResource(R.color.comm_translate_bg);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        inflate(context, R.layout.view_shop_layout, this);

        titleView = (TextView) findViewById(R.id.title);
        optionButtons = new Button[3];
        optionButtons[0] = (Button) findViewById(R.id.option_0);
        optionButtons[1] = (Button) findViewById(R.id.option_1);
        optionButtons[2] = (Button) findViewById(R.id.option_2);

        closeButton = findViewById(R.id.back_game);
    }


    public void setShopBean(ShopBean bean) {
        titleView.setText(bean.title);

        // Expects at most three options, matching the three buttons taken from the layout.
        for (int i = 0; i < bean.options.length; ++i) {
            optionButtons[i].setText(bean.options[i].text);
            optionButtons[i].setTag(bean.options[i]);
            optionButtons[i].setOnClickListener(optionClickListener);
        }
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnButtonClickListener(OnPurchaseListener listener) {
        this.buyListener = listener;
    }

}
