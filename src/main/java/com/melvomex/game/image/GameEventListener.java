/*
 * Callbacks through which the game reports start, floor changes, dialogues, images, shops, named
 * events and the end.
 */
package com.melvomex.game.image;

import com.melvomex.game.bean.DialogueBean;
import com.melvomex.game.bean.ImageInfoBean;
import com.melvomex.game.bean.ShopBean;

public interface GameEventListener {

    void onStart();

    void onFloorChange(int floor);

    void onDialogue(DialogueBean bean);

    void onImageShow(ImageInfoBean bean);

    void onShop(ShopBean bean);

    void onEvent(String eventName);

    void onEnd();//结束

}
