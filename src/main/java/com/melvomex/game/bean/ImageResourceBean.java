package com.melvomex.game.bean;

import com.google.gson.Gson;

/**
 * The sprite sheet's config: source is the sheet's image, cut into pieces of pieceWidth by
 * pieceHeight numbered row by row.
 */
public class ImageResourceBean extends BeanParent {
    private static final long serialVersionUID = 1L;
    public String source;
    public int pieceWidth;
    public int pieceHeight;
    public ImageInfoBean[] image;

    public static ImageResourceBean getInstance(String json) {
        return new Gson().fromJson(json, ImageResourceBean.class);
    }
}
