/*
 * Pages a ViewPager through guide images, one page for each entry of pages. Each entry must be an
 * Integer drawable resource id, or the cast in instantiateItem fails. The inflated page view also
 * serves as the page key: instantiateItem adds and returns it, isViewFromObject matches it by
 * identity, and destroyItem removes it.
 */
package app.ui.mark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.fenvaro.tools.soundmeter.R;

import java.util.List;

public class GuidePagerAdapter extends PagerAdapter {
    private List pages;
    private Context context;

    public GuidePagerAdapter(List pages, Context context) {
        this.pages = pages;
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with no parent, so the root's layout attributes are not applied; the container
        // gives the view its params in addView.
        View view = LayoutInflater.from(context).inflate(R.layout.item_guide_page, null);
        ((ImageView) view.findViewById(R.id.guide_item_iv)).setImageResource((Integer) pages.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
