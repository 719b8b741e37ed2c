/*
 * Shows a feedback screen where a student rates a teacher and an organization as good, medium or
 * bad and sends each rating with a remark to the feedback endpoint. Clicks in onClick set
 * teacherScore or companyScore and highlight the chosen button. A submit click starts a worker
 * thread that reads those scores, the teacher spinner position and the remark text, posts them and
 * parses the JSON reply through toMap. The worker reports back only through handler, which runs on
 * the main thread and either clears that group's remark and score or shows a failure toast.
 */
package com.mideria.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.qualazo.activity.R;
import com.mideria.app.MyApplication;
import com.mideria.util.NetworkUtil;
import com.mideria.util.SharePreferenceHelp;
import com.mideria.util.ToastUtil;
import com.mideria.util.WebServiceUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment implements View.OnClickListener,MainActivity.OnSelectFeedbackListener {
    /**
     * The teacher rating group writes teacherScore, the organization group companyScore; each
     * submit sends its own.
     */
    private int teacherScore = 0;  // 0未选择 1 差 3 中 5 好
    private int companyScore = 0;  // 0未选择 1 差 3 中 5 好

    private static String url = "https://edu-app.example/interfaces.php/student/submitfeedback.html";
    /**
     * Set on the worker thread from the reply's data field, before the status is checked.
     */
    private String teacher_returndata;
    private String company_returndata;
    private AlertDialog dialog, dialog1;

    private ImageView im_right;
    private TextView tv_title;

    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private Button button5;
    private Button button6;
    private Button teacher_sure;
    private Button organization_sure;
    private EditText teacherEditText;
    private EditText companyEditText;
    private String bid;
    private String sid;
    private String id;
    private Handler handler;
    private String[] teacher_ids;
    /**
     * Last position reported by the teacher spinner; stays 0 until a selection is reported.
     */
    private int item;
    private String company;
    /**
     * Message codes that the worker threads send to handler. ERROR covers both a status other than
     * 1 and any exception while posting or parsing.
     */
    private static final int TEACHER_SUC = 1000;
    private static final int COMPANY_SUC = 1001;
    private static final int ERROR = -1;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the view is returned unattached and the fragment attaches
        // it.
        View view = inflater.inflate(R.layout.activity_feedback,null);

        button1= (Button) view.findViewById(R.id.good_reputation);
        button1.setOnClickListener(this);
        button2= (Button) view.findViewById(R.id.medium_reputation);
        button2.setOnClickListener(this);
        button3= (Button) view.findViewById(R.id.bad_reputation);
        button3.setOnClickListener(this);

        button4= (Button) view.findViewById(R.id.good);
        button4.setOnClickListener(this);
        button5= (Button) view.findViewById(R.id.medium);
        button5.setOnClickListener(this);
        button6= (Button) view.findViewById(R.id.bad);
        button6.setOnClickListener(this);
        im_right=(ImageView)view.findViewById(R.id.im_right);
        im_right.setVisibility(View.VISIBLE);
        im_right.setOnClickListener(this);
        tv_title= (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(getString (R.string.feedback));
        teacher_sure= (Button) view.findViewById(R.id.teacher_sure);
        teacher_sure.setOnClickListener(this);
        organization_sure= (Button) view.findViewById(R.id.organization_sure);
        organization_sure.setOnClickListener(this);

        // Of these values only bid and sid are sent with each submit. id and name just fill the
        // one-entry student and organization spinners.
        SharePreferenceHelp sharePreferenceHelp=SharePreferenceHelp.getInstance(getActivity());
        bid=sharePreferenceHelp.getStringValue("bid");
        id=sharePreferenceHelp.getStringValue("id");
        sid=sharePreferenceHelp.getStringValue("sid");
        company=sharePreferenceHelp.getStringValue("name");

        teacherEditText= (EditText) view.findViewById(R.id.teacher_evaluated);
        companyEditText= (EditText) view.findViewById(R.id.organization_evaluated);
        Spinner studentname= (Spinner) view.findViewById(R.id.spinner_feedback_student);
        Spinner companyname= (Spinner) view.findViewById(R.id.spinner_organization);
        Spinner teachername= (Spinner) view.findViewById(R.id.spinner_teacher);
        //学生姓名
        final String[] names=new String[]{id};
        //机构名称
        final String[] companyNames=new String[]{company};
        //创建ArrayAdapter数组适配器
        final ArrayAdapter<String> adapter= new ArrayAdapter<String>(getActivity().getApplicationContext(), R.layout.spinner,names);
        //Spinner与数组适配器绑定
        studentname.setAdapter(adapter);
        ArrayAdapter<String> adapter2=new ArrayAdapter<String>(getActivity().getApplicationContext(),R.layout.spinnerlayout,companyNames);
        companyname.setAdapter(adapter2);

        // getArguments() is null when the fragment was created without arguments, so whoever
        // creates it must supply a bundle with teacherid and teacherlist.
        Bundle bundle=getArguments();
        // These ids are indexed by the teacher spinner's position, so they must be in the same
        // order as the teacherlist names shown in that spinner.
        teacher_ids=bundle.getStringArray("teacherid");
        List<String> teachernames=bundle.getStringArrayList("teacherlist");
        ArrayAdapter<String> adapter3=new ArrayAdapter<String>(getActivity(),R.layout.spinnerlayout, teachernames);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        teachername.setAdapter(adapter3);

        teachername.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long arg3) {
                // Stored for the worker, which uses it as the index into teacher_ids when a
                // teacher submit runs.
                item = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // A Handler built without a Looper binds to the thread running onCreateView, which is the
        // main thread. That lets handleMessage touch views even though the messages come from
        // worker threads.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // A reply can arrive after the fragment has left its activity. getActivity() is
                // then null and the message is dropped, so no toast is shown without a context.
                if (getActivity() == null) {
                    return;
                }
                switch (msg.what){
                    case TEACHER_SUC:
                        ToastUtil.textToastCenter(getActivity(), "评论提交成功！", Toast.LENGTH_LONG);
                        teacherEditText.setText("");
                        // After this reset the next teacher submit sends score 0 unless a rating
                        // button is pressed again.
                        teacherScore = 0;
                        break;
                    case COMPANY_SUC:
                        ToastUtil.textToastCenter(getActivity(), "评论提交成功！", Toast.LENGTH_LONG);
                        companyEditText.setText("");
                        companyScore = 0;
                        break;
                    case ERROR:
                        // Both submit kinds send this code, so the toast does not say which one
                        // failed, and the remark and score stay as they were.
                        ToastUtil.textToastCenter(getActivity(), "提交评论失败！", Toast.LENGTH_LONG);
                        break;
                }
            }
        };


        return view;
    }

    public void refreshDatas() {

    }


    @Override
    public void onClick(View v) {
        // Each rating button highlights itself and resets the other two buttons in its group of
        // three, so only one per group looks pressed. It then sets that group's score to 5, 3 or
        // 1.
        switch (v.getId()){
            case R.id.good_reputation:
                button1.setBackgroundResource(R.drawable.clr_pressed);
                button2.setBackgroundResource(R.drawable.clr_normal);
                button3.setBackgroundResource(R.drawable.clr_normal);
                teacherScore = 5;
                break;
            case R.id.medium_reputation:
                button1.setBackgroundResource(R.drawable.clr_normal);
                button2.setBackgroundResource(R.drawable.clr_pressed);
                button3.setBackgroundResource(R.drawable.clr_normal);
                teacherScore = 3;
                break;
            case R.id.bad_reputation:
                button1.setBackgroundResource(R.drawable.clr_normal);
                button2.setBackgroundResource(R.drawable.clr_normal);
                button3.setBackgroundResource(R.drawable.clr_pressed);
                teacherScore = 1;
                break;
            case R.id.teacher_sure:
                // The network is checked before any thread starts. When it is off, the highlight
                // and the score are left untouched.
                if (!NetworkUtil.isNetworkConnected()) {
                    ToastUtil.textToastCenter(MyApplication.getInstance(), "亲，网络没有连接，此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT);
                    break;
                }
                // The worker reads the rating, the spinner position and the remark text when it
                // runs; the remark and the rating are cleared once the server has taken them.
                new TeacherFeedbackThread(url).start();
                // The highlight is cleared at once, but teacherScore is reset only by a
                // TEACHER_SUC message. After a failed submit no button looks pressed, yet the
                // earlier score is still sent on the next submit.
                button1.setBackgroundResource(R.drawable.clr_normal);
                button2.setBackgroundResource(R.drawable.clr_normal);
                button3.setBackgroundResource(R.drawable.clr_normal);

                break;

            //组织

            case R.id.good:
                button4.setBackgroundResource(R.drawable.clr_pressed);
                button5.setBackgroundResource(R.drawable.clr_normal);
                button6.setBackgroundResource(R.drawable.clr_normal);
                companyScore = 5;
                break;
            case R.id.medium:
                button4.setBackgroundResource(R.drawable.clr_normal);
                button5.setBackgroundResource(R.drawable.clr_pressed);
                button6.setBackgroundResource(R.drawable.clr_normal);
                companyScore = 3;
                break;
            case R.id.bad:
                button4.setBackgroundResource(R.drawable.clr_normal);
                button5.setBackgroundResource(R.drawable.clr_normal);
                button6.setBackgroundResource(R.drawable.clr_pressed);
                companyScore = 1;
                break;

            case R.id.organization_sure:
                // Same flow as the teacher submit, but it reads the organization rating and remark.
                if (!NetworkUtil.isNetworkConnected()) {
                    ToastUtil.textToastCenter(MyApplication.getInstance(), "亲，网络没有连接，此功能无法使用，请打开网络", ToastUtil.LENGTH_SHORT);
                    break;
                }
                new CompanyFeedbackThread(url).start();
                button4.setBackgroundResource(R.drawable.clr_normal);
                button5.setBackgroundResource(R.drawable.clr_normal);
                button6.setBackgroundResource(R.drawable.clr_normal);
                break;
            case R.id.im_right:
                // Opens PeopleActivity from the right-hand title icon, which onCreateView made
                // visible.
                startActivity(new Intent(getActivity(),PeopleActivity.class));
                break;
        }

    }

    /**
     * Runs one teacher submit off the main thread because the POST blocks. Each click creates a
     * new thread, so several submits can be in flight at once.
     */
    private class TeacherFeedbackThread extends Thread {
        String str_url;

        public TeacherFeedbackThread(String url) {
            str_url=url;
        }
        @Override
        public void run() {
            getFeedServerData(str_url);
            // Thread.run does nothing here, because no Runnable was passed to the Thread
            // constructor.
            super.run();
        }
    }

    private class CompanyFeedbackThread extends Thread {
        String str_url;

        public CompanyFeedbackThread(String url) {
            str_url=url;
        }
        @Override
        public void run() {
            getCompanyServerData(str_url);

            super.run();
        }
    }
    /**
     * A reply counts as success only when its top-level status prints as "1". For example
     * {"status":1,"data":"ok"} sends TEACHER_SUC and {"status":0,"data":""} sends ERROR. A reply
     * without data or status makes toString throw a NullPointerException, and the catch turns that
     * into ERROR.
     */
    public void getFeedServerData(String url) {
        try {
            Map<String, String> params=new HashMap<>();
            params.put("company", bid);
            // If item is past the end of teacher_ids this throws, and the catch reports it as
            // ERROR.
            params.put("teacher", teacher_ids[item]);
            params.put("score", String.valueOf(teacherScore));
            params.put("sid", sid);
            params.put("remark", teacherEditText.getText().toString());


            String data = WebServiceUtil.submitDataByDoPost(params, "https://edu-app.example/interfaces.php/student/submitfeedback.html");
            JSONObject jsondata = new JSONObject(data);
            Map<String, Object> map = toMap(jsondata);
            teacher_returndata = map.get("data").toString();
            String status=map.get("status").toString();
            if(status.equals("1"))
                handler.sendEmptyMessage(TEACHER_SUC);
            else {
                handler.sendEmptyMessage(ERROR);

            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(ERROR);
        }
    }

    /**
     * Sends the same request as getFeedServerData, except that teacher is the fixed value "0" and
     * the score and remark come from the organization group. Success is reported as COMPANY_SUC.
     */
    public void getCompanyServerData(String url) {
        try {
            Map<String, String> params=new HashMap<>();
            params.put("company", bid);
            params.put("teacher", "0");
            params.put("score", String.valueOf(companyScore));
            params.put("sid", sid);
            params.put("remark", companyEditText.getText().toString());


            String data = WebServiceUtil.submitDataByDoPost(params, "https://edu-app.example/interfaces.php/student/submitfeedback.html");
            JSONObject jsondata = new JSONObject(data);
            Map<String, Object> map = toMap(jsondata);
            company_returndata = map.get("data").toString();
            String status=map.get("status").toString();
            if(status.equals("1"))
                handler.sendEmptyMessage(COMPANY_SUC);

            else {
                handler.sendEmptyMessage(ERROR);

            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(ERROR);
        }
    }

    /**
     * Copies only the top-level keys. Nested objects and arrays stay as JSONObject or JSONArray
     * values, and a key whose get fails is logged and left out instead of stopping the copy.
     */
    private Map<String,Object> toMap(JSONObject jsonObject){
        Iterator<String> it=jsonObject.keys();
        Map<String,Object> map=new HashMap<>();
        while (it.hasNext()){
            String key=it.next();
            try {
                Object val=jsonObject.get(key);
                map.put(key,val);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return map;
    }

    @Override
    public void onSelectFeedback() {

    }
}
