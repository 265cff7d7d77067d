/*
 * A VideoView that replaces the aspect-fitted size computed by its parent class with the size
 * offered by the enclosing layout.
 */
package evnelia.com.evnelia.object;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class FullScreenVideoView extends VideoView {

    public FullScreenVideoView(Context context) {
        super(context);
    }

    public FullScreenVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FullScreenVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs after super.onMeasure, so these values overwrite the video's own measured size.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

}
