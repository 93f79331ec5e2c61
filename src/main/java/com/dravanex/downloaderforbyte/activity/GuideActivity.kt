/*
 * Shows the guide as swipeable pages. The description array is read once, and the pager's adapter
 * builds each page from its position and the text at that index, so the page count follows the
 * array's length.
 */
package com.dravanex.downloaderforbyte.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.dravanex.downloaderforbyte.R
import com.dravanex.downloaderforbyte.fragment.IntroduceFragment

/** The guide: one IntroduceFragment page for each index of guide_description. */
class GuideActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        val descriptions = resources.getStringArray(R.array.guide_description)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the visible page is resumed;
        // neighbouring pages the pager keeps stay merely started.
        findViewById<ViewPager>(R.id.pager).adapter = object :
            FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = descriptions.size

            override fun getItem(position: Int) =
                IntroduceFragment.newInstance(position, descriptions[position])
        }
    }
}
