package kotlinx.android.synthetic.main.dialog_message_layout

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.xy.callshow.vientiane.R

/*
 * Stand-in for the kotlin-android-extensions view accessors of dialog_message_layout (the
 * compiler plugin is gone): each property looks its view up by id.
 */
val Fragment.tvMessage: TextView get() = requireView().findViewById(R.id.tvMessage)
