package editor.common.core.feature.cartoon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSmoothToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelThresholdFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import neon.light.photo.editor.R;
import photo.editor.core.gpu.filter.AmountFilter;
import photo.editor.core.gpu.filter.DegreeFilter;
import photo.editor.core.gpu.filter.HighRangeFilter;
import photo.editor.core.gpu.filter.InverseScaleFilter;
import photo.editor.core.gpu.filter.LevelFilter;
import photo.editor.core.gpu.filter.MagnitudeFilter;
import photo.editor.core.gpu.filter.PowerFilter;
import photo.editor.core.gpu.filter.RangeFilter;
import photo.editor.core.gpu.filter.ScaleFilter;
import photo.editor.core.gpu.filter.StepFilter;
import photo.editor.core.gpu.filter.StrengthFilter;
import photo.editor.core.gpu.filter.UpperRangeFilter;
import photo.editor.core.gpu.filter.WeightFilter;
import photo.editor.core.main.filter.IntensityFilter;
import photo.editor.core.ui.view.sticker.StickerItem;

/** The cartoon list: its GPU filters and its items, in the same order. */
public class CartoonFilters {

    /**
     * The filters, index = position in the list; 0 is "no filter" and never runs. The activity
     * gives the bar a maximum per position and hands each filter the level bar / 10, mapped by
     * applyEffectValue; each filter sits where that mapping gives it a sensible range. The
     * comments give the level range and the parameter it makes.
     */
    public static ArrayList<GPUImageFilter> createFilters() {
        ArrayList<GPUImageFilter> filters = new ArrayList<>();
        filters.add(new GPUImageFilter());                // 0 none
        filters.add(new InverseScaleFilter());            // 1 level 0-8: 0.9-0.1, 90-10 blocks across
        filters.add(new GPUImagePosterizeFilter());       // 2 level 0-9: 5-9 colour levels
        filters.add(new GPUImageKuwaharaFilter());        // 3 level 0-9: radius 10-1
        filters.add(new GPUImageBilateralBlurFilter());   // 4 level 0-30: distance factor 0.5-15.5
        filters.add(new GPUImageSmoothToonFilter());      // 5 level 0-20: blur size 0.3-6.3
        filters.add(new ScaleFilter());                   // 6 level 0-20: saturation x1-x3
        filters.add(new StepFilter());                    // 7 level 0-2: 2-4 brightness steps
        filters.add(new GPUImageSobelThresholdFilter());  // 8 level 0-10: threshold 0-1
        filters.add(new AmountFilter());                  // 9 level 0-10: 0.1-1.1
        filters.add(new DegreeFilter());                  // 10 level 0-10: 0.1-1.1 turns
        filters.add(new LevelFilter());                   // 11 level 0-9: threshold 0.1-1.0
        filters.add(new MagnitudeFilter());               // 12 level 0-10: 0.1-1.1
        filters.add(new GPUImageToonFilter());            // 13 level 0-5: edge threshold 0-1.5
        filters.add(new StrengthFilter());                // 14 level 0-10: 0.1-1.1
        filters.add(new PowerFilter());                   // 15 level 0-30: gamma 0.1-3.1
        filters.add(new HighRangeFilter());               // 16 level 0-10: contrast 0.6-1.6
        filters.add(new UpperRangeFilter());              // 17 level 0-10: white point 0.6-1.6
        filters.add(new RangeFilter());                   // 18 level 0-10: 0.1-1.1
        filters.add(new WeightFilter());                  // 19 level 0-10: sepia weight 0.1-1
        filters.add(new IntensityFilter());               // 20 level 0-10: light x0.2-x2.2
        return filters;
    }

    /** One item per filter of createFilters, in its order: the title and a placeholder thumbnail. */
    public static List<StickerItem> loadItems(Context context) {
        Resources resources = context.getResources();
        String[] titles = resources.getStringArray(R.array.cartoon_filter_titles);
        TypedArray thumbnails = resources.obtainTypedArray(R.array.cartoon_filter_thumbnails);
        List<StickerItem> items = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            StickerItem item = new StickerItem(thumbnails.getResourceId(i, 0));
            item.stickerTag = titles[i];
            items.add(item);
        }
        thumbnails.recycle();
        return items;
    }
}
