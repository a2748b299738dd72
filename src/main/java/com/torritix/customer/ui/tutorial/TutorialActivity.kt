/*
 * Shows a tutorial in an auto-scrolling pager with a dot indicator, and records that the first
 * launch has happened. onCreate inflates the layout, gives the pager its TutorialAdapter, and only
 * then attaches the indicator to that same pager. Finally it saves IS_FIRST_LAUNCH as false, which
 * happens every time the activity is created.
 */
package com.torritix.customer.ui.tutorial

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.torritix.customer.R
import com.torritix.utilities.SharedPrefs
import com.torritix.utilities.constants.IS_FIRST_LAUNCH
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

import me.angeldevil.autoscrollviewpager.AutoScrollViewPager

/**
 * A class which display tutorial Activity with [AppCompatActivity]
 *
 */
class TutorialActivity : AppCompatActivity() {

    /**
     * Assigned only in initAdapter, so reading it before onCreate runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: TutorialAdapter

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, TutorialActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        initAdapter()
        setTutorialDots()
        SharedPrefs.with(this@TutorialActivity).save(IS_FIRST_LAUNCH,false)
    }

    fun initAdapter() {
        adapter = TutorialAdapter(this@TutorialActivity)
        val vpTutorial = findViewById<AutoScrollViewPager>(R.id.vpTutorial)
        vpTutorial.adapter = adapter
        // The pager starts scrolling with 5000 passed as the auto-scroll interval.
        vpTutorial.startAutoScroll(5000)
        vpTutorial.setScrollFactor(5.0)
    }

    private fun setTutorialDots() {
        val dotsTutorial = findViewById<PageIndicatorView>(R.id.dotsTutorial)
        // The count is fixed at 3 rather than read from the adapter, so it has to change together
        // with the tutorial's page count.
        dotsTutorial.count = 3
        dotsTutorial.radius = 4
        dotsTutorial.padding = 8
        dotsTutorial.unselectedColor = ContextCompat.getColor(this, R.color.color_tutorial_dot)
        dotsTutorial.selectedColor = ContextCompat.getColor(this, R.color.white)
        dotsTutorial.setAnimationType(AnimationType.FILL)
        dotsTutorial.setInteractiveAnimation(true)
        dotsTutorial.setViewPager(findViewById<AutoScrollViewPager>(R.id.vpTutorial))
        dotsTutorial.count = 3
    }

}
