// Views of layout activity_main by id, as the retired Kotlin Android Extensions plug-in provided them.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import by.pribevia.cctv.R
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Each of these getters calls findViewById on every read, with no cache. It works only in an
 * activity whose content view holds this id, and each read costs a tree search.
 */
val Activity.navigation: BottomNavigationView get() = findViewById(R.id.navigation)
val Activity.view_bg_for_bottom_sheet: View get() = findViewById(R.id.view_bg_for_bottom_sheet)
val Activity.activity_root_view: CoordinatorLayout get() = findViewById(R.id.activity_root_view)
val Activity.rv_camera_actions: RecyclerView get() = findViewById(R.id.rv_camera_actions)
val Activity.rv_group_actions: RecyclerView get() = findViewById(R.id.rv_group_actions)
val Activity.rv_marks_actions: RecyclerView get() = findViewById(R.id.rv_marks_actions)
/**
 * The type after the colon is what the caller gets, so it must match the view that the layout
 * declares for that id.
 */
val Activity.bt_camera_style_view: ImageView get() = findViewById(R.id.bt_camera_style_view)
val Activity.iv_delete_input: ImageView get() = findViewById(R.id.iv_delete_input)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
