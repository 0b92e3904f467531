/*
 * Shows the feedback screen. onCreate sets the title, the prompt text and the hint "可输入100字" on
 * the detail field, and the back arrow finishes the activity. handler turns a Boolean in msg.obj
 * into a toast saying the save failed or succeeded.
 */
package com.lorvania.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lorvania.R;
import com.lorvania.util.ToastUtil;

@ContentView(R.layout.suggest_layout)
public class SuggestActivity extends Activity {
	
	@ViewInject(R.id.common_title_center_txt)
	private TextView my_title;//头部
	@ViewInject(R.id.common_title_left_img)
	private ImageView limage;
	@ViewInject(R.id.suggest_remark_txt)
	private TextView suggest_remark_txt;//提示语
	@ViewInject(R.id.suggest_detail_txt)
	private EditText suggest_detail_txt;//详细文本
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the injected views are used below, since they are null until then.
		ViewUtils.inject(this);
		my_title.setText("意见反馈");
		suggest_remark_txt.setText("请提出您的宝贵意见，我们将及时处理并感谢您的支持！");
		suggest_detail_txt.setHint("可输入100字");
		limage.setImageResource(R.drawable.left);
	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	@OnClick(R.id.common_title_left_img)
	public void backFn(View v) {
		finish();
	}
	
	
	/**
	 * 提交事件
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Boolean login=(Boolean)msg.obj;
			if(!login){//失败返回消息提示
				ToastUtil.showToast(SuggestActivity.this,"保存失败！",Toast.LENGTH_SHORT);
			}else{
				ToastUtil.showToast(SuggestActivity.this, "保存成功！", Toast.LENGTH_SHORT);
			}
		}
	};
	
}
