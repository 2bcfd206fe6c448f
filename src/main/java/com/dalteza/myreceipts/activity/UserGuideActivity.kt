/*
 * Shows a swipeable walkthrough of six help images, driven by Next/Prev text buttons. onCreate
 * reads the isFromFirstDemo extra, attaches CustomPagerAdapter to the ViewPager, binds the tab
 * indicator and installs the listeners. The page-change listener relabels the buttons. Each click
 * listener either moves one page or, on the last or first page, saves isDemoDone through
 * SessionManagerPermanent and finishes. When opened with isFromFirstDemo true, finishing also
 * starts HomeActivity and the back button is ignored, so the user leaves only through those
 * buttons.
 */
package com.dalteza.myreceipts.activity

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.dalteza.myreceipts.R
import com.dalteza.myreceipts.home.HomeActivity
import com.dalteza.myreceipts.utils.SessionManagerPermanent

import kotlinx.android.synthetic.main.activity_demo.*

class UserGuideActivity : AppCompatActivity() {
    // Stays null until onCreate sets it, and every later use unwraps it with !!, so it must not be
    // read before onCreate runs.
    var pager: ViewPager? = null
    // True only when the launching intent carries isFromFirstDemo set to true; it turns off back
    // navigation and makes leaving the guide open HomeActivity.
    var isFromFirst = false

    // The array order is the page order; its size gives the adapter's page count and the last
    // index, where Next turns into Done.
    private val helpArray = intArrayOf(R.drawable.ic_help_screen1, R.drawable.ic_help_screen2, R.drawable.ic_help_screen3,
                                R.drawable.ic_help_screen4, R.drawable.ic_help_screen5, R.drawable.ic_help_screen6)

    // Returns the page i steps from the current one, e.g. on page 2 getItem(1) is 3 and
    // getItem(-1) is 1; the click handlers only call it when the current page is not already at
    // that end.
    private fun getItem(i: Int): Int {
        return pager!!.currentItem + i
    }


    // Back is swallowed on a first run, so the guide can only be dismissed through Done or Skip,
    // which save the flag.
    override fun onBackPressed() {
        if(!isFromFirst)
            super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_demo)

        val extras = intent.extras
        if (extras != null) {
            isFromFirst = extras.getBoolean("isFromFirstDemo")
        }

        pager = findViewById(R.id.viewPager)
        val adapter = CustomPagerAdapter(applicationContext, helpArray)
        pager!!.adapter = adapter

        tabLayout.setupWithViewPager(pager, true)
        // Tabs only show the position; touching them does nothing
        val tabStrip = tabLayout.getChildAt(0) as LinearLayout
        for (i in 0 until tabStrip.childCount) {
            tabStrip.getChildAt(i).setOnTouchListener { v, event -> true }
        }

        // Labels are refreshed in onPageScrolled, which also runs as a page settles; with six
        // pages, position 5 shows Done and position 0 shows Skip.
        pager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                txtNext.text = if (position == helpArray.size - 1) resources.getString(R.string.done) else resources.getString(R.string.next)
               txtPrev.text = if (position == 0) resources.getString(R.string.skip) else resources.getString(R.string.prev)
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        txtNext.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                // On the last index (5 of 6) the button acts as Done; otherwise it advances one
                // page with animation.
                if (pager!!.currentItem == helpArray.size - 1) {
                    // Done
                    SessionManagerPermanent.putBoolean(this@UserGuideActivity,"isDemoDone",true)
                    if(isFromFirst)
                        startActivity(Intent(this@UserGuideActivity,HomeActivity::class.java))
                    finish()
                } else {
                    pager!!.setCurrentItem(getItem(1), true)
                }
            }
        })

        txtPrev.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // On page 0 this button reads Skip, so leaving here saves the same isDemoDone flag
                // as Done.
                if (pager!!.currentItem == 0) {
                    SessionManagerPermanent.putBoolean(this@UserGuideActivity,"isDemoDone",true)
                    if(isFromFirst)
                        startActivity(Intent(this@UserGuideActivity,HomeActivity::class.java))
                    finish()
                } else {
                    pager!!.setCurrentItem(getItem(-1), true)
                }
            }
        })
    }

    // Builds each page from item_help_screen with the drawable at that position; the inflated page
    // view is the key object that ViewPager hands back to isViewFromObject and destroyItem.
    inner class CustomPagerAdapter(var mContext: Context, var helpArray: IntArray) : PagerAdapter() {
        var mLayoutInflater: LayoutInflater

        init {
            mLayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getCount(): Int {
            return helpArray.size
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Pages are matched by reference against the view returned from instantiateItem.
            return view === obj as RelativeLayout
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = mLayoutInflater.inflate(R.layout.item_help_screen, container, false)
            val imageView = itemView.findViewById<ImageView>(R.id.imageView)
            // The bitmap is decoded each time a page is instantiated, so a page removed in
            // destroyItem is decoded again when the user returns to it.
            imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.resources, helpArray[position]))
            container.addView(itemView)
            return itemView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as RelativeLayout?)
        }

    }

}
