/*
 * Shows one subjective question passed in through fragment arguments, lets the user type an answer
 * and hands that answer to the hosting MainScene. onCreateView binds the views, copies the
 * argument QuestionVO into the fragment's own instance and attaches the remaining-character
 * counter. The submit handler then checks the input, locks the editor and reveals the answer area.
 * Both buttons cast the activity to MainScene, so the fragment only works inside that activity.
 */
package com.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrotra.R;
import com.app.activity.MainScene;
import com.app.vo.QuestionVO;

public class SubjectFragment extends Fragment{

	private LayoutInflater inflate;   
	private View view;   
	
	private TextView titleType;     //题目类型
	private TextView subjectContent;    //题目内容
	
	private LinearLayout questionBack;
	private TextView wordCountWarn;  //剩余字符的提示
	private ImageView warnImage;     //红色感叹号
	private TextView warnTxt;        //请编辑提示语
	
	private EditText anserEdit;          //回答编辑框
	private Button submitbtn;            //提交按钮
	private Button closeBtn;            //关闭题目窗口按钮
	private TextView anserTitle;         //答案Txt
	private TextView anserContent;       //答案内容
	
	/**
	 * Character budget behind the remaining-character hint.
	 */
	private final int WORDCOUNT = 200;
	/**
	 * The fragment's own question object, created in the constructor and filled field by field
	 * from the arguments, so the write on submit stays in this copy.
	 */
	private QuestionVO questionVo;    
	
	
	public SubjectFragment() {  
		 questionVo = new QuestionVO();    // 这里是初始化
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,   
	            ViewGroup container, Bundle savedInstanceState) { 
		inflate = inflater;    
		view = inflate.inflate(R.layout.subject_list, container, false);   
		
		questionBack = (LinearLayout)view.findViewById(R.id.questionBack);
		titleType = (TextView)view.findViewById(R.id.titleType);
		subjectContent = (TextView)view.findViewById(R.id.subjectContent1);
		wordCountWarn = (TextView)view.findViewById(R.id.wordCountWarn);
		warnImage = (ImageView)view.findViewById(R.id.warnImage);
		warnTxt  = (TextView)view.findViewById(R.id.warnTxt);
		anserEdit = (EditText)view.findViewById(R.id.anserEdit);
		submitbtn = (Button)view.findViewById(R.id.submitBtn);
		closeBtn = (Button)view.findViewById(R.id.closeBtn);
		anserTitle = (TextView)view.findViewById(R.id.anserTitle);
		anserContent = (TextView)view.findViewById(R.id.anserContent);
		
		subjectContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		anserEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
		anserContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		
		titleType.setText("主观题");
		
		//提交
		submitbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitClickHandler();
			}
		});
		
		//关闭
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainScene)getActivity()).closeQuestion();
			}
		});
		// The question arrives serialized under the key "studentVo". Without arguments the views
		// keep their layout text and no counter listener is attached.
		Bundle bundle = this.getArguments();
		if(bundle != null){
			QuestionVO q = (QuestionVO)bundle.getSerializable("studentVo");
			// Cloning gives this fragment its own answer array, so overwriting answer[0] on submit
			// does not change the array held by the argument object.
			questionVo.answer = q.answer.clone();
			questionVo.questionContent = q.questionContent;
			questionVo.courseCode = q.courseCode;
			questionVo.courseName = q.courseName;
			questionVo.questionId = q.questionId;
			questionVo.label = q.label;
			questionVo.option = q.option;
			questionVo.teacherName = q.teacherName;
			questionVo.questionType = q.questionType;
			
			subjectContent.setText(questionVo.questionContent);
			// The first answer slot is put into the answer view here. The view keeps this string
			// after answer[0] is later overwritten with the user's reply.
			anserContent.setText(questionVo.answer[0]);
			// The screen height is read only for the debug log below.
			DisplayMetrics dm = new DisplayMetrics();
			this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);	
			Log.d("screenH", String.valueOf(dm.heightPixels));
			//增加文字监听事件
			anserEdit.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {					
				}
				
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {					
				}
				
				@Override
				public void afterTextChanged(Editable arg0) {	
					
					// Recomputed after every edit as WORDCOUNT minus the current length, so 37
					// typed characters show 163 remaining.
					wordCountWarn.setText("("+"剩余"+(WORDCOUNT - anserEdit.length())+"个字符"+")");
				}
			});
		}
		return view;  
	}
	
	//设置主观题最大行数
	private void setMaxLines(int lines){
		subjectContent.setMaxLines(lines);
		anserContent.setMaxLines(lines);
		anserEdit.setMaxLines(lines);
	}
	//提交按钮挂起
	private void submitClickHandler(){
		// After trimming, blank or whitespace-only input shows the red warning icon and edit
		// prompt instead of submitting. Otherwise the untrimmed text is what gets stored.
		Log.d("viewH", String.valueOf(questionBack.getHeight())); 
		//提交答案
		if(anserEdit.getText().toString().trim().length() != 0){
			anserTitle.setVisibility(View.VISIBLE);
			anserContent.setVisibility(View.VISIBLE);
			
			// Disabling both the button and the editor makes submission one-shot: the answer
			// cannot be changed or sent again from this view.
			submitbtn.setEnabled(false);
			submitbtn.setSelected(false);
			
			anserEdit.setEnabled(false);
			anserEdit.setSelected(false);
			
			// The reply replaces slot 0 of the copied array, the same slot the displayed answer
			// was read from, before the whole object is sent through MainScene.
			questionVo.answer[0] = anserEdit.getText().toString();
			
			((MainScene)getActivity()).submitAnswerToAll(questionVo);//发送信息
		}
		else{
			warnImage.setVisibility(View.VISIBLE);
			warnTxt.setVisibility(View.VISIBLE);	
		}
	}
}
