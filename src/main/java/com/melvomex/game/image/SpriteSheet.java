/*
 * Loads a sprite sheet from assets: first a JSON config parsed into ImageResourceBean, then the
 * bitmap it names as source. Image entries are indexed by name, and fixed-size pieces are cut from
 * the sheet on demand and cached by id. All loading happens in the constructor; release recycles
 * the cached pieces and the sheet and clears the state, after which isReleased returns true.
 */
package com.melvomex.game.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvomex.game.bean.Direction;
import com.melvomex.game.bean.ImageInfoBean;
import com.melvomex.game.bean.ImageResourceBean;
import com.melvomex.game.data.AssetPaths;
import com.melvomex.magictower.AppApplication;
import com.melvomex.util.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

// this is a greedy Sprite class, resource is not released unless call release() method
public class SpriteSheet {
    private Bitmap sheet;
    private ImageResourceBean resource;
    /**
     * WeakHashMap keyed by boxed ids: an entry can vanish once its key object is collected, and
     * getPiece then cuts that piece again.
     */
    private Map<Integer, Bitmap> pieceCache = new WeakHashMap<>();
    private Map<String, ImageInfoBean> infoByName = new HashMap<>();
    /**
     * Smallest getIdLength among the images named after the Direction constants.
     */
    private int minIdLength;

    public SpriteSheet(String spriteSheetConfigAssetsName) {
        load(spriteSheetConfigAssetsName);
    }

    private void load(String spriteSheetConfigAssetsName) {
        InputStream inputStream = null;
        // SpriteSheet json config file name
        String spriteAssetsName = AssetPaths.getAssetPath(spriteSheetConfigAssetsName);
        try {
            inputStream = AppApplication.appContext.getAssets().open(spriteAssetsName);
            String spriteSheetConfig = StreamUtils.readString(inputStream);
            // Closed here because the variable is then reused for the bitmap stream, which the
            // finally block closes.
            inputStream.close();
            resource = ImageResourceBean.getInstance(spriteSheetConfig);

            // SpriteSheet Bitmap file name
            String spriteSheetAssetsName = AssetPaths.getAssetPath(resource.source);
            inputStream = AppApplication.appContext.getAssets().open(spriteSheetAssetsName);
            sheet = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            // IO errors are only printed; execution still continues to the indexing steps.
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }

        indexImages();
        computeMinIdLength();
    }

    private void indexImages() {
        for (ImageInfoBean info : resource.image){
            // Entries named "merge" are left out of the name index.
            if (!"merge".equals(info.name)) {
                infoByName.put(info.name, info);
            }
        }
    }

    private void computeMinIdLength() {
        minIdLength = Integer.MAX_VALUE;
        for (Direction d : Direction.values()) {
            // Every Direction constant needs an image entry under its exact enum name, or get
            // returns null here.
            int idLength = infoByName.get(d.name()).getIdLength();
            if (minIdLength > idLength) {
                minIdLength = idLength;
            }
        }
    }

    public ImageInfoBean getImageInfo(String name) {
        return infoByName.get(name);
    }

    public Bitmap getBitmap(String spriteName) {
        // Resolves name to piece id through the index, then to the bitmap via getPiece.
        int id = getImageInfo(spriteName).getId();
        return getPiece(id);
    }

    public Bitmap getPiece(int id) {
        Bitmap piece = pieceCache.get(id);
        if (piece == null) {
            int piecePixelWidth = resource.pieceWidth;
            int piecePixelHeight = resource.pieceHeight;

            // Pieces are laid out in row-major order: a 320px-wide sheet with 32px pieces holds 10
            // per row, so id 23 is row 2, column 3, cut at x=96, y=64.
            int pieceNumInRow = sheet.getWidth() / piecePixelWidth;

            int row = id / pieceNumInRow;
            int column = id % pieceNumInRow;

            piece = Bitmap.createBitmap(sheet, column * piecePixelWidth, row * piecePixelHeight,
                    piecePixelWidth, piecePixelHeight);
            pieceCache.put(id, piece);
        }

        return piece;
    }

    public int getMinIdLength() {
        return minIdLength;
    }

    public boolean isReleased() {
        return resource == null;
    }

    public void release() {
        // Each cached piece is recycled before the map is cleared.
        for (Integer key : pieceCache.keySet()) {
            Bitmap bitmap = pieceCache.get(key);
            bitmap.recycle();
        }
        pieceCache.clear();
        // A null resource is what isReleased checks.
        resource = null;
        sheet.recycle();
        infoByName.clear();
    }
}
