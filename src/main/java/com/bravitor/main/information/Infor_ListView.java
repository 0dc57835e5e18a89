/*
 * Extends the pull-to-load list with a banner header that is filled from the server. The
 * constructor inflates the header, issues a GET for the top article and adds the header to the
 * list. When a reply arrives with error code 0, the banner gets the summary text, an image looked
 * up by file id, and a click that opens DetailsActivity for that article's bbsId. setHeader_text
 * and setHeader_image let the owner replace the banner text or load its image from a local file
 * path.
 */
package com.bravitor.main.information;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitor.data.BaseData;
import com.bravitor.main.R;

import java.io.FileInputStream;
import java.io.IOException;

import org.canson.QLConstant;
import org.canson.utils.QLJsonUtil;
import org.canson.utils.network.QLHttpGet;
import org.canson.utils.network.QLHttpReply;
import org.canson.utils.network.QLHttpResult;
import org.canson.utils.network.QLHttpUtil;
import org.canson.view.imageloader.ImageLoader;
import org.canson.view.listview.QLXListView;
import org.json.simple.JSONObject;

public class Infor_ListView extends QLXListView {
	String urlString1 = BaseData.getUrl("/bbs/topArticle.action");
	String urlString2 = BaseData.getUrl("/bbs/getImage.action");
	String token = QLConstant.token;
	Context context;
	QLHttpUtil httpUtil;
	LayoutInflater inflater;
	View header;
	ImageLoader imageLoader;
	public Infor_ListView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Load-more is enabled and pull-to-refresh is disabled for this list.
		setPullLoadEnable(true);
		setPullRefreshEnable(false);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		header = inflater.inflate(R.layout.infor_banner, null);
		imageLoader = new ImageLoader(context);
		// The request starts inside the constructor, so every instance fetches the banner on its
		// own.
		httpUtil = new QLHttpGet(context, urlString1+"?token="+token);
		httpUtil.startConnection(new QLHttpResult() {
			

			@Override
			public void reply(QLHttpReply dest) {
				// A reply that does not parse as an object, or that carries a nonzero
				// jht_error_code, leaves the banner as inflated, with no text, image or click
				// handler.
				final JSONObject json = QLJsonUtil.doJSONObject(dest.getReplyMsgAsString());
				if (json!=null&&QLJsonUtil.doInt(json.get("jht_error_code")) == 0) {
					String s = QLJsonUtil.doString(json.get("summary"));
					TextView textView = (TextView) header.findViewById(R.id.banner_text);
					textView.setText(s);
					String id = QLJsonUtil.doString(json.get("pic_large_file_id"));
					ImageView imageView = (ImageView) header.findViewById(R.id.banner_image);
					// Image URL built from the token and the article's large picture file id.
					imageLoader.DisplayImage(urlString2+"?token="+token+"&id="+id, imageView, false);
					header.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent it = new Intent(context, DetailsActivity.class);
							// json is final, so the click reads the bbsId of this particular
							// reply.
							it.putExtra("bbsId", QLJsonUtil.doString(json.get("bbsId")));
							context.startActivity(it);
						}
					});
				}
			}
		});
		// The header is added right after the request starts; the reply fills it in later,
		// whenever it arrives.
		addHeaderView(header);
	}
	/** 设置ListView顶部的文字 */
	public void setHeader_text(String s) {
		TextView textView = (TextView) header.findViewById(R.id.banner_text);
		textView.setText(s);
	}

	/**
	 * url is read as a filesystem path, not a web address. An IOException is printed and leaves
	 * the current image in place.
	 */
	public void setHeader_image(String url) {
		try {
			FileInputStream fis;
			fis = new FileInputStream(url);
			Bitmap b = BitmapFactory.decodeStream(fis);
			fis.close();
			ImageView imageView = (ImageView) header.findViewById(R.id.banner_image);
			imageView.setImageBitmap(b);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
