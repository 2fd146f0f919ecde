/*
 * Shows bookable doctors, one row each, in a searchable list backed by a LinkedList the adapter
 * owns. getView reuses rows through a ViewHolder kept in the view's tag and sets each varying part
 * on every bind. These parts are an availability badge, the department name when present, a corner
 * label when the doctor has a patient record, a photo loaded from a path joined to a fixed base
 * address, the name and rank, and expertise text parsed from the information field. setDoctors
 * replaces the contents, and getDoctors returns the live list.
 */
package com.dallavan.hcn.jieyi.adapter.appoint;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tanklib.bitmap.view.RoundImageView;
import com.app.tanklib.searchbox.SearchAdapter;
import com.dallavan.hcn.jieyi.R;
import com.dallavan.hcn.jieyi.model.jieyi.JieyiDoctor;
import com.dallavan.hcn.jieyi.util.BitmapUtil;
import com.dallavan.hcn.jieyi.util.JieyiTextUtil;
import com.dallavan.hcn.jieyi.util.StringUtils;
import com.dallavan.hcn.jieyi.view.SlantedTextView;

import java.util.LinkedList;
import java.util.List;

public class AppointDoctorAdapter extends SearchAdapter {
    /**
     * Owned by the adapter: both the constructor and setDoctors copy elements in rather than
     * adopting the caller's list.
     */
    public List<JieyiDoctor> doctors;
    public Context context;

    public AppointDoctorAdapter(Context context, List<JieyiDoctor> doctors) {
        this.context = context;
        if (this.doctors == null) {
            this.doctors = new LinkedList<>();
        }
        // A null argument leaves the list empty, so getCount returns 0.
        if (doctors != null) {
            this.doctors.addAll(doctors);
        }
    }

    /**
     * A null argument empties the list.
     */
    public void setDoctors(List<JieyiDoctor> doctors) {
        // Recreates the list if the public field was set to null from outside, so the clear and
        // addAll below have a target.
        if (this.doctors != null) {
            this.doctors.clear();
        } else {
            this.doctors = new LinkedList<>();
        }
        if (doctors != null) {
            this.doctors.addAll(doctors);
        }
        notifyDataSetChanged();
    }

    @Override
    public void filter(String str) {
    }

    @Override
    public int getCount() {
        return doctors.size();
    }

    @Override
    public JieyiDoctor getItem(int position) {
        return doctors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        JieyiDoctor doctor = getItem(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_appoint_doctor_item, null);
            holder.nameText = convertView.findViewById(R.id.name);
            holder.dutyText = convertView.findViewById(R.id.tv_duty);
            holder.professionalTitleText = convertView.findViewById(R.id.professionaltitle);
            holder.expertText = convertView.findViewById(R.id.expert);
            holder.headerImage = convertView.findViewById(R.id.header);
            holder.availableText = convertView.findViewById(R.id.availablenum);
            holder.deptNameText = convertView.findViewById(R.id.tv_deptName);
            holder.slantedText = convertView.findViewById(R.id.slv_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Text, color and badge image are all set in both branches, so a recycled row never mixes
        // the available and unavailable states.
        if (doctor.available) {//可挂号
            holder.availableText.setText("有号");
            holder.availableText.setTextColor(context.getResources().getColor(R.color.text_select));
            holder.availableText.setBackgroundResource(R.mipmap.ic_doctor_number_you);
        } else {
            holder.availableText.setText("无号");
            holder.availableText.setTextColor(context.getResources().getColor(R.color.text_unselect));
            holder.availableText.setBackgroundResource(R.mipmap.ic_doctor_number_wu);
        }
        // GONE rather than INVISIBLE, so the row closes up when there is no department name
        // instead of leaving blank space.
        if (!TextUtils.isEmpty(doctor.departmentName)) {
            holder.deptNameText.setVisibility(View.VISIBLE);
            holder.deptNameText.setText(doctor.departmentName);
        } else
            holder.deptNameText.setVisibility(View.GONE);

        // Only whether patient is present is checked; its contents are not read here.
        if (doctor.patient != null) {//如果过优待
            holder.slantedText.setVisibility(View.VISIBLE);
        } else {
            holder.slantedText.setVisibility(View.GONE);
        }

        if (doctor != null) {
            // An empty path shows the placeholder drawable directly. Otherwise the path is
            // appended to the fixed base and loaded at 400 by 400 pixels, with the same drawable
            // as the placeholder.
            if (!StringUtils.isEmpty(doctor.pictureURL)) {
                String picUrlPre = "https://hospital.example/";
                String picUrl = picUrlPre + doctor.pictureURL;
                BitmapUtil.loadImage(context, holder.headerImage, picUrl, R.drawable.icon_doc_gender, 400, 400);
            } else {
                holder.headerImage.setImageResource(R.drawable.icon_doc_gender);
            }

            holder.nameText.setText(doctor.doctorName);
            holder.professionalTitleText.setText(doctor.doctorRank);
            if (JieyiTextUtil.isEmptyValue(doctor.information)) {
                holder.expertText.setText("擅长：" + "暂无");
                holder.dutyText.setVisibility(View.GONE);
            } else {
                // Split on a literal bar. For example, "cardiology|north ward" puts "cardiology"
                // in the expertise text and "north ward 居委家庭医生" in the duty text. Because split
                // drops trailing empty strings, "cardiology|" yields one part and takes the else
                // branch.
                String[] dutyMajor = doctor.information.split("\\|");
                if (dutyMajor != null && dutyMajor.length >= 2) {
                    holder.expertText.setText("擅长：" + dutyMajor[0]);
                    String dutyStr = dutyMajor[1] + " " + "居委家庭医生";
                    holder.dutyText.setVisibility(View.VISIBLE);
                    holder.dutyText.setText(dutyStr);
                } else {
                    // With no second part, the whole information string becomes the expertise text
                    // and the duty line is hidden.
                    holder.expertText
                            .setText("擅长：" + doctor.information);
                    holder.dutyText.setVisibility(View.GONE);
                }
            }

        } else {
            holder.headerImage.setImageResource(R.drawable.dept_nomal);
            holder.expertText.setText("擅长: " + "暂无");
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView nameText, professionalTitleText, expertText, availableText, deptNameText, dutyText;
        public RoundImageView headerImage;
        public SlantedTextView slantedText;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter the rows, and they
     * show only after a redraw is requested.
     */
    public List<JieyiDoctor> getDoctors() {
        return doctors;
    }

}
