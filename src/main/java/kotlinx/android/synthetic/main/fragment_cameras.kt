// Views of layout fragment_cameras by id, as the retired Kotlin Android Extensions plug-in provided them.
package kotlinx.android.synthetic.main.fragment_cameras

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import by.pribevia.cctv.R
import com.google.android.material.tabs.TabLayout

val Fragment.viewPager: ViewPager get() = view!!.findViewById(R.id.viewPager)
val Fragment.tabsViewPager: TabLayout get() = view!!.findViewById(R.id.tabsViewPager)
