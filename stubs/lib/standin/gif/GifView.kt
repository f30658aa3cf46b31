// Stand-in for a GIF-playing ImageView library (served by no registry): shows a drawable resource
// (set in the layout with android:src or by setGifResource) and tracks whether it is playing;
// a drawable that can animate itself (an animation-list, an animated image) runs while playing.
package standin.gif

import android.content.Context
import android.graphics.drawable.Animatable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.DrawableRes

class GifView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ImageView(context, attrs, defStyleAttr) {

    var isPlaying = false
        private set

    fun setGifResource(@DrawableRes resId: Int) {
        setImageResource(resId)
        if (isPlaying) {
            (drawable as? Animatable)?.start()
        }
    }

    fun play() {
        isPlaying = true
        (drawable as? Animatable)?.start()
    }

    fun pause() {
        isPlaying = false
        (drawable as? Animatable)?.stop()
    }
}
