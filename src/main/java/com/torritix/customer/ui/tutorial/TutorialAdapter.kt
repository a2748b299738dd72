/*
 * Supplies the tutorial pager's pages, building each one when the pager asks for its position.
 * Three parallel arrays hold each page's image, title and text. All three are read with the same
 * index, so they must keep the same length and order. getCount uses only titles.size.
 */
package com.torritix.customer.ui.tutorial

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.torritix.customer.R

import kotlinx.android.synthetic.main.item_tutorial.view.*

/**
 * The three tutorial pages (picture, title, text) for TutorialActivity's pager.
 */
class TutorialAdapter(private val context: Context) : PagerAdapter() {

    private val images = intArrayOf(
        R.drawable.signup_tutorial_order,
        R.drawable.signup_tutorial_freight,
        R.drawable.signup_tutorial_track
    )

    private val titles = intArrayOf(
        R.string.tutorial_title_order,
        R.string.tutorial_title_freight,
        R.string.tutorial_title_track
    )

    private val texts = intArrayOf(
        R.string.tutorial_text_order,
        R.string.tutorial_text_freight,
        R.string.tutorial_text_track
    )

    override fun getCount(): Int = titles.size

    // For example, position 2 gives the track drawable, title and text. The page is inflated
    // without attaching and then added by hand. The view itself is returned as the page key, so
    // isViewFromObject compares by identity and destroyItem removes that same view.
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = LayoutInflater.from(context).inflate(R.layout.item_tutorial, container, false)
        page.ivTutorial.setImageResource(images[position])
        page.tvTutorialTitle.setText(titles[position])
        page.tvTutorialText.setText(texts[position])
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`
}
