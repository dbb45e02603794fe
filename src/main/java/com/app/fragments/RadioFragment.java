/*
 * Shows one quiz question passed in as the "studentVo" argument, lists its options through
 * MyRadioAdapter and grades the selection on submit. onCreateView copies the argument into its own
 * QuestionVO, labels the type (1, 2 and 3 get their own titles; any other value gets the type 1
 * title), then setOptionShow builds the option rows. submitClickHandler reads the selection from
 * the adapter, compares it with the stored answer and shows a right or wrong icon with the correct
 * answer from getShowTxt. It then replaces questionVo.answer with the student's choice and sends
 * it through MainScene.submitAnswerToAll. getShowTxt must run before that replacement, or the
 * message would show the student's choice.
 */
package com.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotra.R;
import com.app.activity.MainScene;
import com.app.adapter.MyRadioAdapter;
import com.app.vo.OptionVO;
import com.app.vo.QuestionVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioFragment extends Fragment {

	private View          view;
	private TextView      subjectContent ;	  
	private ListView      listView;
	private ImageView     correntLogo;
	private TextView      warnTxt;
	private Button        submitBtn;
	private TextView      titleType;
	private MyRadioAdapter  adapter;
	private QuestionVO   questionVo = new QuestionVO();
	/**
	 * -1 means no single choice is selected; submit treats it together with an empty multi-choice
	 * list as "nothing chosen".
	 */
	private int          radioAnserIndex = -1;
	private ArrayList<Integer> checkAnserIndex = new ArrayList<Integer>();
	private Boolean    clickSubmit = false ;
	private LayoutInflater inflate;
	private Button		closeBtn;
	private CheckedTextView checktv;

	public RadioFragment() {
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			//根據視圖填充器來產生視圖。
			
			inflate=inflater;
			view = inflate.inflate(R.layout.radio_list, container,false);
			
			subjectContent= (TextView)view.findViewById(R.id.subjectContent);
			
			listView= (ListView)view.findViewById(R.id.radioOptions);
			
			correntLogo =(ImageView)view.findViewById(R.id.correntLogo);
			warnTxt = (TextView) view.findViewById(R.id.warnTxt);
			submitBtn = (Button) view.findViewById(R.id.submitBtn);
			titleType = (TextView) view.findViewById(R.id.titleType);
			closeBtn = (Button)view.findViewById(R.id.closeBtn);
			
			subjectContent.setMovementMethod(ScrollingMovementMethod.getInstance());
			
			submitBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					submitClickHandler();
				}
				
			});
		
			closeBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 ((MainScene) getActivity()).closeQuestion();
					}
			});
			Bundle args = getArguments();   

	        if (args != null) { 
	        	// Only answer is copied with clone, so later reassignments of this fragment's
	        	// answer never touch the argument's array; option and the other fields are shared
	        	// references.
	        	QuestionVO studentVo = (QuestionVO)args.getSerializable("studentVo");   
	        	questionVo.answer = studentVo.answer.clone();
				questionVo.questionContent   = studentVo.questionContent;
				questionVo.courseCode        = studentVo.courseCode;
				questionVo.courseName        = studentVo.courseName;
				questionVo.questionId        = studentVo.questionId;
				questionVo.label             = studentVo.label;
				questionVo.option            = studentVo.option;
				questionVo.teacherName       = studentVo.teacherName;
				questionVo.questionType      = studentVo.questionType;
				
				switch(questionVo.questionType){
				case  1:
					   titleType.setText("单选题");
					    break;
				case  2:
					   titleType.setText("多选题");
					    break;
				case  3:
					     titleType.setText("是非题");
					     break;
			    default:
			    	     titleType.setText("单选题");
			    	     break;
				}
				if(questionVo.questionContent!= null)
				    subjectContent.setText(questionVo.questionContent);
				
				try {
					setOptionShow();
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
			
			return view;
	}
	private void setOptionShow() throws JSONException{
		try{
			ArrayList<OptionVO> data=new ArrayList<OptionVO>();
			if(questionVo.option != null){
				// For types 1 and 2 each option string is a JSON object whose key indexes
				// OPTIONTITLE and whose value is the option text; {"1":"text"} gives name
				// OPTIONTITLE[1] and content "text". If an object has several keys, the last one
				// iterated wins.
				if(questionVo.questionType ==  1 || questionVo.questionType ==  2){
					JSONObject  dataJson ;
					for(int i=0;i<questionVo.option.length;i++){ 
						OptionVO optionVo=new OptionVO();
						dataJson = new JSONObject(questionVo.option[i]);
						Iterator<String>  iterator = dataJson.keys();
						while(iterator.hasNext()){
							String  key = iterator.next();
							String value = dataJson.getString(key);
							optionVo.optionName=QuestionVO.OPTIONTITLE[Integer.valueOf(key)];
							optionVo.optionContent=value;
						}
						data.add(optionVo);
					}
			
				}else{
					// Any other type reads option[0] as an index into OPTIONLIST, whose entry
					// holds two labels split by "/"; "A/B" yields exactly two rows named A and B,
					// with no content.
					int index=Integer.parseInt(questionVo.option[0]);
					for(int i=0;i<2;i++){ 
						OptionVO optionVo=new OptionVO();
						optionVo.optionName=QuestionVO.OPTIONLIST[index].split("/")[i];
						data.add(optionVo);
					}
				}
			}
			
			adapter =new MyRadioAdapter(getActivity(), data,questionVo.questionType);
			listView.setAdapter(adapter);
		}catch(Exception e){
			System.out.println("異常");
		}	
	}
	
	private void submitClickHandler() {
		try{
			// The logo is shown on every press, including the warning case.
			correntLogo.setVisibility(View.VISIBLE);
			radioAnserIndex = adapter.getRadioSelePosition();
			checkAnserIndex = adapter.getCheckSelePosition();
			// With nothing chosen only a warning is shown and submit stays enabled, so the user
			// can choose and press again.
			if(radioAnserIndex==-1 && checkAnserIndex.size()==0){
				correntLogo.setImageResource(R.drawable.warnlogo);
				warnTxt.setText("请选择之后再点提交！");
			}else{
				// Disabling submit and telling the adapter it was submitted stops a second grading
				// of the same question.
				submitBtn.setEnabled(false);
				submitBtn.setSelected(false);
				clickSubmit=true;
				adapter.submitClickBool();
				// With no stored answer nothing is graded and nothing is sent to MainScene.
				if(questionVo.answer !=null){
					String anserStr= getShowTxt();
					if(questionVo.questionType!= 2){
						String[] anserArr= new String[1];
						try{
							// For type 3 a stored answer of 1 means the first label (see
							// getShowTxt), so it is flipped to a row position: "1" becomes 0 and
							// matches a selection of row 0. The student's choice is encoded back
							// the same way, row 0 becoming "1".
							int index=Integer.parseInt(questionVo.answer[0]);
							if(questionVo.questionType== 3){
								index=index==0?1:0;
								anserArr[0]=radioAnserIndex==0?"1":"0";
							}else{
								// For type 1 the stored answer is simply the selected row position
								// as text.
								anserArr[0]=String.valueOf(radioAnserIndex);
							}
							questionVo.answer=anserArr;
							if(radioAnserIndex==index){
								correntLogo.setImageResource(R.drawable.correctlogo);
								warnTxt.setText("您答对了！正确答案是"+anserStr);
							}else{
								correntLogo.setImageResource(R.drawable.errorlogo);
								warnTxt.setText("您答错了！正确答案是"+anserStr);
							}
						}catch(Exception e){
							System.out.println("答案類型轉換異常！");
						}
					}else{
						// Both selection and answer are sorted, so order of ticking does not
						// matter: picks [2, 0] against answer ["0", "2"] become [0, 2] and [0, 2]
						// and match.
						Collections.sort(checkAnserIndex);
						ArrayList<Integer> newAnser=new ArrayList<Integer>();
						Boolean isTrue= false;
						for(int i=0;i<questionVo.answer.length;i++){
							newAnser.add(Integer.parseInt(questionVo.answer[i]));
						}
						Collections.sort(newAnser);
						// The student's sorted picks become the answer sent to MainScene.
						String[] anserArr= new String[checkAnserIndex.size()];
						for(int n=0;n<checkAnserIndex.size();n++){
							anserArr[n]=String.valueOf(checkAnserIndex.get(n));
						}
						questionVo.answer=anserArr;
						// A different number of picks is wrong straight away.
						if(checkAnserIndex.size()==newAnser.size()){
							for(int j=0;j<newAnser.size();j++){
								isTrue=checkAnserIndex.get(j)==newAnser.get(j)?true:false;
								if(!isTrue){
									correntLogo.setImageResource(R.drawable.errorlogo);
									warnTxt.setText("您答错了！正确答案是"+anserStr);
									break;
								}else{
									// The right result is shown only once the last pair has
									// matched.
									if(j==newAnser.size()-1){
										correntLogo.setImageResource(R.drawable.correctlogo);
										warnTxt.setText("您答对了！正确答案是"+anserStr);
									}
								}
							}
						}else{
							correntLogo.setImageResource(R.drawable.errorlogo);
							warnTxt.setText("您答错了！正确答案是"+anserStr);
						}
					}
					((MainScene)getActivity()).submitAnswerToAll(questionVo);
				}
			}
		}catch(Exception e){
			System.out.println("異常");
		}
	}

	/**
	 * Builds the correct-answer text. For type 3 it picks the first label of the OPTIONLIST entry
	 * when answer[0] is 1, else the second, once per element of answer. Otherwise it concatenates
	 * OPTIONTITLE entries with no separator, so ["0", "2"] gives OPTIONTITLE[0] followed by
	 * OPTIONTITLE[2].
	 */
	private String getShowTxt(){
		String answerStr="";
		for(int j=0;j<questionVo.answer.length;j++){
			try{
				int index;
				if(questionVo.questionType== 3){
				    index = Integer.parseInt(questionVo.option[0]);
					if(Integer.parseInt(questionVo.answer[0])==1){
						answerStr+=QuestionVO.OPTIONLIST[index].split("/")[0];
					}else{
						answerStr+=QuestionVO.OPTIONLIST[index].split("/")[1];
					}
				}else{
					index=Integer.parseInt(questionVo.answer[j]);
					answerStr+=QuestionVO.OPTIONTITLE[index];
					System.out.println("index:"+index+"   answerStr:"+answerStr);
					
				}
			}catch(Exception e){
				System.out.println("答案类型转换异常！");
			}
		}
		return answerStr;
	}
	
	
}
