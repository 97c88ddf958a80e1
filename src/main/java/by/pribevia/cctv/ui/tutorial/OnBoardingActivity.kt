/*
 * Shows a four-page swipeable introduction and then hands off to AuthActivity. The ViewPager gets
 * SectionsPagerAdapter, which creates one PlaceholderFragment per page with its index in the
 * arguments, and each fragment uses that index to fill in its title, text and image. A separate
 * PlaceholderFragment instance is used only as the pager's page transformer. A page-change
 * listener shows the skip control on the last page, and tapping it starts AuthActivity and
 * finishes this activity.
 */
package by.pribevia.cctv.ui.tutorial

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import by.pribevia.cctv.R
import by.pribevia.cctv.ui.auth.AuthActivity
import by.pribevia.cctv.ui.utils.LocalizedTextView
import by.pribevia.cctv.ui.utils.setSafeOnClickListener
import by.pribevia.cctv.ui.utils.manager.LocalData

import com.viewpagerindicator.CirclePageIndicator

class OnBoardingActivity : AppCompatActivity() {
	private var mSectionsPagerAdapter: SectionsPagerAdapter? = null

	private val onViewPagerChangeListener = object : ViewPager.OnPageChangeListener {
		override fun onPageScrollStateChanged(state: Int) {

		}

		override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
		}

		// Index 3 is the last of the four pages from getCount, so the skip control appears only
		// there; selecting any other page hides it again.
		override fun onPageSelected(position: Int) {
			if (position == 3) {
				findViewById<LocalizedTextView>(R.id.skip)?.visibility = View.VISIBLE
			} else {
				findViewById<LocalizedTextView>(R.id.skip)?.visibility = View.GONE
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_on_boarding)

		mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)
		// This PlaceholderFragment is never added to a fragment manager; only its transformPage is
		// used. The false argument keeps the normal drawing order.
		findViewById<ViewPager>(R.id.viewPager).setPageTransformer(false, PlaceholderFragment())
		findViewById<ViewPager>(R.id.viewPager).adapter = mSectionsPagerAdapter
		// The adapter must already be set here, because the indicator reads the page count from
		// the pager's adapter.
		findViewById<CirclePageIndicator>(R.id.indicator)
			.setViewPager(findViewById<ViewPager>(R.id.viewPager))
		findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(onViewPagerChangeListener)

		findViewById<LocalizedTextView>(R.id.skip)?.setSafeOnClickListener {
			// Finishing the activity means Back from AuthActivity does not return to the
			// introduction.
			val intent = Intent(this, AuthActivity::class.java)
			startActivity(intent)
			finish()
			return@setSafeOnClickListener
		}
	}

	inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

		/**
		 * Each page gets a fresh fragment whose arguments carry its index, 0 to 3.
		 */
		override fun getItem(position: Int): Fragment {
			return PlaceholderFragment.newInstance(position)
		}

		override fun getCount(): Int {
			return 4
		}
	}

	class PlaceholderFragment : Fragment(), ViewPager.PageTransformer {

		override fun onCreateView(
			inflater: LayoutInflater, container: ViewGroup?,
			savedInstanceState: Bundle?
		): View? {
			return inflater.inflate(R.layout.fragment_on_boarding, container, false)
		}

		override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
			super.onViewCreated(view, savedInstanceState)
			try {
				// Bundle.getInt reads a missing key as 0, so only null arguments stop at the next
				// line.
				val position: Int? = arguments?.getInt(ARG_SECTION_NUMBER)
				position ?: return
				// Both arrays are indexed by page number, so their order must match the pages and
				// the images chosen below.
				val titles = arrayOf(
					LocalData.getStringForLayoutByKey("on_boarding_title_welcome"),
					LocalData.getStringForLayoutByKey("on_boarding_title_reg"),
					LocalData.getStringForLayoutByKey("on_boarding_title_watch"),
					LocalData.getStringForLayoutByKey("on_boarding_title_use")
				)
				val texts = arrayOf(
					LocalData.getStringForLayoutByKey("on_boarding_text_0"),
					LocalData.getStringForLayoutByKey("on_boarding_text_1"),
					LocalData.getStringForLayoutByKey("on_boarding_text_2"),
					LocalData.getStringForLayoutByKey("on_boarding_text_3")
				)

				requireView().findViewById<TextView>(R.id.txtOnBoardingTitle).text =
					titles[position]
				requireView().findViewById<TextView>(R.id.txtOnBoardingText).text = texts[position]
				when (position) {
					0 -> requireView().findViewById<ImageView>(R.id.imgOnBoarding)
						?.setImageResource(R.drawable.on_boarding_one)
					1 -> requireView().findViewById<ImageView>(R.id.imgOnBoarding)
						?.setImageResource(R.drawable.on_boarding_two)
					2 -> requireView().findViewById<ImageView>(R.id.imgOnBoarding)
						?.setImageResource(R.drawable.on_boarding_three)
					3 -> requireView().findViewById<ImageView>(R.id.imgOnBoarding)
						?.setImageResource(R.drawable.on_boarding_four)
				}
			} catch (e: Exception) {
				e.message
			}
		}

		companion object {
			private const val ARG_SECTION_NUMBER = "section_number"

			fun newInstance(sectionNumber: Int): PlaceholderFragment {
				val fragment = PlaceholderFragment()
				val args = Bundle()
				args.putInt(ARG_SECTION_NUMBER, sectionNumber)
				fragment.arguments = args
				return fragment
			}
		}

		/**
		 * position is the page's offset from the current page, in page widths. Pages on the left
		 * stay fully shown. On a page entering from the right, translationX cancels the slide, so
		 * the page stays in place while it fades in and grows. For example, at 0.5 the alpha is
		 * 0.5, translationX is minus half the width, and the scale is 0.5 + 0.5 × 0.5 = 0.75.
		 */
		override fun transformPage(view: View, position: Float) {
			val pageWidth = view.width

			if (position < -1) { // [-Infinity,-1)
				view.alpha = 0f

			} else if (position <= 0) { // [-1,0]
				view.alpha = 1f
				view.translationX = 0f
				view.scaleX = 1f
				view.scaleY = 1f

			} else if (position <= 1) { // (0,1]
				view.alpha = 1 - position
				view.translationX = pageWidth * -position
				val scaleFactor = (MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position)))
				view.scaleX = scaleFactor
				view.scaleY = scaleFactor
			} else { // (1,+Infinity]
				view.alpha = 0f
			}
		}

		/**
		 * This is the scale a page has one full width to the right, at position 1.
		 */
		private val MIN_SCALE = 0.5f
	}
}
