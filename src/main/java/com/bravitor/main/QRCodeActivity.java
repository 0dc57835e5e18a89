/*
 * Shows two vertically paged screens. Page 0 holds the doctor's name, job level, hospital and
 * department from getPersonInfo, plus a QR image loaded from the server. Page 1 is a help screen.
 * Tapping the help area on page 0 scrolls to page 1, and tapping the "last" area on page 1 scrolls
 * back. Inflated pages are cached by position and rebuilt only when their cached view is gone.
 */
package com.bravitor.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitor.controller.PersonalCenterController;
import com.bravitor.data.BaseData;
import com.bravitor.http.Listener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.canson.utils.debug.QLLog;
import org.canson.view.image.QLAsyncImage;
import org.canson.view.verticalviewpager.VerticalViewPager;

public class QRCodeActivity extends Activity {
    /**
     * Maps page position to its inflated view. Soft references let the garbage collector reclaim a
     * page under memory pressure. instantiateItem then inflates it again, and for page 0 that
     * reissues both network requests.
     */
    private HashMap<Integer, SoftReference<View>> mainViewMaps = new HashMap<Integer, SoftReference<View>>();
    private VerticalViewPager verticalViewPager;
    private static final float MIN_SCALE = 0.75f;
    private static final float MIN_ALPHA = 0.75f;
    private int userId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        userId = getIntent().getIntExtra("ID",-1);
        verticalViewPager = (VerticalViewPager) findViewById(R.id.verticalviewpager);
        verticalViewPager.setAdapter(new DummyAdapter());
        findViewById(R.id.head_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               QRCodeActivity.this.finish();
            }
        });
    }
    /**
     * The adapter's only pages are positions 0 and 1. The page view itself is returned as the item
     * key.
     */
    public class DummyAdapter extends PagerAdapter {

        @Override
        public  CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            String title = null;
            switch (position) {
                case 0:
                    title = "PAGE 1";
                    break;
                case 1:
                    title = "PAGE 2";
                    break;
                case 2:
                    title = "PAGE 3";
                    break;
            }
            return title;
        }


        public String musickey = "MusicLib";

        public int getCount() {
            return 2;
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself as the
         * key object.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public Object instantiateItem(ViewGroup container, int position) {
            switch (position) {
                case 0:
                   // A cached page that is still reachable is reused as is, with no new requests
                   // and no loading view.
                   if(mainViewMaps.get(0)==null||mainViewMaps.get(0).get()==null){
                       // The loading view is hidden when the person-info request answers, whether
                       // it brought the doctor's details or failed.
                       findViewById(R.id.loadingView).setVisibility(View.VISIBLE);
                       View qrcode1 = getLayoutInflater().inflate(R.layout.layout_qrcode1, null);
                       final TextView name = (TextView) qrcode1.findViewById(R.id.name);
                       final TextView jobname = (TextView) qrcode1.findViewById(R.id.jobname);
                       final TextView hospital = (TextView) qrcode1.findViewById(R.id.hospital);
                       final TextView deparment = (TextView) qrcode1.findViewById(R.id.deparment);
                       // Fields are read under these exact keys, including the capital H in
                       // "Hospital". The status is ignored, and a null reply leaves all four
                       // labels unchanged.
                       PersonalCenterController.getPersonInfo(QRCodeActivity.this, new Listener<Integer, Map<String, Object>>() {
                           @Override
                           public void onCallBack(Integer status, Map<String, Object> reply) {
                               findViewById(R.id.loadingView).setVisibility(View.GONE);
                               if(reply!=null){
                                   name.setText(reply.get("name").toString());
                                   jobname.setText(reply.get("jobLevel").toString());
                                   hospital.setText(reply.get("Hospital").toString());
                                   deparment.setText(reply.get("deparment").toString());
                               }

                           }
                       });
                       final  ImageView image = (ImageView) qrcode1.findViewById(R.id.img_qrcode);
                       Log.v("hhhh","BaseData.getUrl(BaseData.QR_CODE_URL)"+BaseData.getUrl("/index/getQRCode.action"));
                       // A null bitmap is only logged, so the image view stays empty when loading
                       // fails.
                       new QLAsyncImage(QRCodeActivity.this).loadImage(BaseData.getUrl("/index/getQRCode.action"), new QLAsyncImage.ImageCallback() {
                           @Override
                           public void imageLoaded(Bitmap image1, String imageUrl) {
                               if(image1!=null){
                                   QLLog.e("suc");
                                   image.setImageBitmap(image1);
                               }else{
                                   QLLog.e("false");
                               }
                           }
                       });
                       RelativeLayout layout = (RelativeLayout) qrcode1.findViewById(R.id.qrcode_help);
                       layout.setOnClickListener(new OnClickListener() {
                           @Override
                           public void onClick(View v) {
                               verticalViewPager.setCurrentItem(1);

                           }
                       });
                       // The callbacks above hold final references to views inside qrcode1, so
                       // late replies update this cached page.
                       mainViewMaps.put(0, new SoftReference<View>(qrcode1));
                   }

                    break;
                case 1:
                    if(mainViewMaps.get(1)==null||mainViewMaps.get(1).get()==null){
                        View qrcode2 = getLayoutInflater().inflate(R.layout.layout_qrcode_help, null);
                        RelativeLayout layout = (RelativeLayout) qrcode2.findViewById(R.id.last);
                        layout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                               verticalViewPager.setCurrentItem(0);
                            }
                        });
                        mainViewMaps.put(1, new SoftReference<View>(qrcode2));
                    }


                    break;

            }

            // New and reused pages both come out of the cache here. Adding the view pairs with
            // removeView in destroyItem, so a page is attached only while the pager holds it.
            View view = mainViewMaps.get(position).get();
            if(view != null) container.addView(view);
            return view;

        }

        /**
         * Detaches the view but keeps it in mainViewMaps, so scrolling back reuses it while its
         * soft reference still holds.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }


    }

}
