// Views of layout item_intercom_actions by id, as the retired Kotlin Android Extensions plug-in provided them.
package kotlinx.android.synthetic.main.item_intercom_actions.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import by.pribevia.cctv.R

val View.item_tv_intercom_actions: TextView get() = findViewById(R.id.item_tv_intercom_actions)
val View.item_iv_intercom_actions: ImageView get() = findViewById(R.id.item_iv_intercom_actions)
