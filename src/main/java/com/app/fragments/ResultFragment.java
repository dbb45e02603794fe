/*
 * Shows answer statistics for one question: the teacher's question comes in "teacherQuestionVo"
 * and the students' answers in "questionVoList". For type 1 it counts how many students chose each
 * option and shows one percentage row per option. For types 2 and 3 it counts students whose
 * answer equals the teacher's exactly and shows a single "correct" row. resultArr holds the
 * counts, totalNum the number of answers and optionArr the rows shown by MyResultAdapter. setData
 * adds one later answer and refreshes, and onCreateView always ends by calling
 * MainScene.loadResultComplete.
 */
package com.app.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elrotra.R;
import com.app.activity.MainScene;
import com.app.adapter.MyResultAdapter;
import com.app.vo.ProgressVO;
import com.app.vo.QuestionVO;

import java.util.ArrayList;

public class ResultFragment extends Fragment  {

	private TextView resultWarn;
	private ListView optionList;
	private LayoutInflater inflate;
	private View view;
	private MyResultAdapter myAdapter;
	private ArrayList<QuestionVO> studentVoList = new ArrayList<QuestionVO>();
	private QuestionVO   teacherVo;
	/**
	 * Stays 0 unless the teacher question has options; with 0, optionStatus and setData add no
	 * rows.
	 */
	private int  type = 0 ;
	private int[]  resultArr;
	private int  totalNum ;
	private QuestionVO   questionVo;
	private ArrayList<ProgressVO> optionArr = new ArrayList<ProgressVO>();
	private Button   closeBtn;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		inflate = inflater;
		view = inflate.inflate(R.layout.result_radio_show, container,false);
		resultWarn = (TextView)view.findViewById(R.id.resultWarn);
		optionList = (ListView)view.findViewById(R.id.resultOptionList);
		closeBtn = (Button)view.findViewById(R.id.closeBtn);
		closeBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
	            public void onClick(View v) {
				  ((MainScene) getActivity()).closeResultFrament();
	            }
		});
		 Bundle args = getArguments();   

	        if (args != null) { 
	        	studentVoList = (ArrayList<QuestionVO>)args.getSerializable("questionVoList");
	        	teacherVo = (QuestionVO)args.getSerializable("teacherQuestionVo");
	        	
	        	if(teacherVo != null){
	        		if(teacherVo.option != null){
	        			// One counter per teacher option; types 2 and 3 only use slot 0.
	        			resultArr = new int[teacherVo.option.length];
	        			for(int i=0;i<teacherVo.option.length;i++){
	        				resultArr[i] = 0;
	        			};
	        			type = teacherVo.questionType;
	        		}
	        	}
	        	  // A missing list leaves totalNum at 0 and builds no rows.
	        	  if(studentVoList == null){
	      			setResultWarn("当前回答情况(共0人回答):");
	      		  }else{
	      			totalNum = studentVoList.size();
	      			setResultWarn("当前回答情况(共"+totalNum+"人回答):");
	      			optionStatus();
	      		 }
	      		// The adapter keeps optionArr itself, which setData clears and refills in place.
	      		myAdapter = new MyResultAdapter(getActivity(), optionArr);
	      		optionList.setAdapter(myAdapter);   
	        }
		
		((MainScene) this.getActivity()).loadResultComplete();
		
		return view;
	}
	private void optionStatus(){
		// Cases 2 and 3 fall through into default, which only breaks.
		switch (type) {
		case 1:
			for(int j=0;j<studentVoList.size();j++){
				QuestionVO questionVo = studentVoList.get(j);
				radioResult(questionVo.answer);
			}
			// Rows are built only when there are answers, since addProgressVo divides by totalNum.
			if(studentVoList.size() != 0){
				if(teacherVo.option != null){
					for(int i=0;i<teacherVo.option.length;i++){
						ProgressVO progressVo = addProgressVo(resultArr[i],QuestionVO.OPTIONTITLE[i]);
						optionArr.add(progressVo);
					};
				}
			}
            break;
        case 2:
        case 3:
        		for(int j=0;j<studentVoList.size();j++){
        			QuestionVO questionVo = studentVoList.get(j);
        			checkResult(questionVo.answer);
        		}
	    		if(studentVoList.size() != 0){
	    			ProgressVO progressVo = addProgressVo(resultArr[0],"正确");
					optionArr.add(progressVo);
	    		}
		  default:
			  break;
		}
	};
	
	/**
	 * Counts one vote for the option whose index equals answer[0]: "2" increments resultArr[2]. An
	 * index outside the teacher's option range counts nothing.
	 */
	private void radioResult(String[] anserArr){
		if(anserArr != null){
			for(int m=0;m<teacherVo.option.length;m++){
				if(Integer.parseInt(anserArr[0])==m){
					resultArr[m] ++;
					return ;
				};
			};
		};
	}
	
	/**
	 * Counts one correct answer only when lengths match and every string is equal in order: ["0",
	 * "2"] matches ["0", "2"] but not ["2", "0"]. Any mismatch returns without counting.
	 */
	private void checkResult(String[] anserArr){
		if(anserArr != null ){
			if(anserArr.length == teacherVo.answer.length){
				Boolean  tf = true ;
				for(int m=0;m<teacherVo.answer.length;m++){
			    	String anserStr = anserArr[m];
			    	String teacherAnserStr =  teacherVo.answer[m];
			    	if(!anserStr.equals(teacherAnserStr)){
			    		tf = false ;
			    		return ;
			    	};
			    }
				if(tf){
					resultArr[0] ++;
				}
			};
		};
	}
    /**
     * Percentages use integer division and truncate: 1 of 3 gives 33 and "33%", and a zero count
     * shows "0" with no sign. totalNum must be above zero.
     */
    private ProgressVO addProgressVo(int resultValue,String resultName){
    	ProgressVO progressVo = new ProgressVO();
    	progressVo.setOptionName(resultName);
    	progressVo.setOptionValue(resultValue*100/totalNum);
    	String  resultPecent;
    	if(resultValue != 0){
    		resultPecent = resultValue*100/totalNum+"%";
    	}else{
    		resultPecent = "0";
    	};
		progressVo.setOptionPecent(resultPecent);
		return progressVo;
    }
	/**
	 * totalNum grows first, so every rebuilt row's percentage includes the new answer. All type 1
	 * rows are rebuilt because each share changes: counts [1, 2] of 3, plus a vote for option 0,
	 * become [2, 2] of 4, that is 50% and 50%.
	 */
	public void setData(QuestionVO questionVo){
		totalNum++;
		setResultWarn("当前回答情况(共"+totalNum+"人回答):");
		switch (type) {
		case 1:
			radioResult(questionVo.answer);
			if(teacherVo.option != null){
				optionArr.clear();
				for(int i=0;i<teacherVo.option.length;i++){
					ProgressVO progressVo = addProgressVo(resultArr[i],QuestionVO.OPTIONTITLE[i]);
					optionArr.add(progressVo);
				};
			}
            break;
        case 2:
        case 3:
    			optionArr.clear();
    			checkResult(questionVo.answer);
    			ProgressVO progressVo = addProgressVo(resultArr[0],"正确");
				optionArr.add(progressVo);
	    		break;
		  default:
			  break;
		}
		// Tells the list to redraw from the refilled optionArr.
		myAdapter.notifyDataSetChanged();
	};
	
	private void setResultWarn(String  str){
		resultWarn.setText(str);
	}
}
