package kotlinx.android.synthetic.main.item_gq_ringtone.view

import android.view.View
import com.xy.callshow.vientiane.R

/*
 * Stand-in for the kotlin-android-extensions view accessors of item_gq_ringtone (the compiler
 * plugin is gone): each property looks its view up by id.
 */
val View.iv_play: View get() = findViewById(R.id.iv_play)
val View.iv_set: View get() = findViewById(R.id.iv_set)
