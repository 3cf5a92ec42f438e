package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * The symbols of one slot-machine reel, as drawable ids.
 */
public class WheelImageAdapter {
    private final Context context;
    private final int[] drawableIds;

    public WheelImageAdapter(Context context, int[] drawableIds, int wheelIndex) {
        this.context = context;
        this.drawableIds = drawableIds;
    }

    public int getItemsCount() {
        return drawableIds.length;
    }

    /** The symbol of an item; an id of 0 (an unknown name) has none. */
    public Drawable getItem(int index) {
        return drawableIds[index] == 0 ? null : context.getResources().getDrawable(drawableIds[index]);
    }
}
