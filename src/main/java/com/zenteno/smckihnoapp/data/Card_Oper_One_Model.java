package com.zenteno.smckihnoapp.data;

import android.graphics.drawable.Drawable;

public class Card_Oper_One_Model {

    /**
     * 내가 원하는 콘텐츠 시리얼넘버
     */
    public String mSeq;

    /**
     * 다른 사람이 가지고 있는 카드 시리얼 넘버
     */
    public String mSerialnum;

    /**
     * 원하는 카드
     */
    public Drawable mHopeCard;

    /**
     * 자신의 카드
     */
    public Drawable mMyCard;

    /**
     * 보낸이 신청 유저아이디
     */
    public String mUploadID;

    /**
     * 승인된 유저 아이디
     */
    public String mAcceptID;

    /**
     * 원하는 콘텐츠명
     */
    public String mHopeCardID;

    /**
     * 자신의 콘텐츠명
     */
    public String mMyCardID;

    /**
     * 승인상태 0: 승인 1 : 미승인
     */
    public String mStatus;


    /**
     * 카드 보낸 날짜
     */
    public String mOdate;

    public String mEdate;

    public String mMemo;

    /**
     * Assigns each argument to the field of the same name, Drawables by reference. All String
     * parameters share one type, so swapping two still compiles and silently fills the wrong
     * fields.
     */
    public static Card_Oper_One_Model newInstance(String mSeq,String mSerialnum,Drawable mHopeCard,Drawable mMyCard,String mUploadID,String mAcceptID,String mHopeCardID ,String mMyCardID,String mStatus,String mOdate, String mEdate, String mMemo){
        Card_Oper_One_Model card = new Card_Oper_One_Model();

        card.mSeq = mSeq;
        card.mSerialnum = mSerialnum;
        card.mHopeCard = mHopeCard;
        card.mMyCard = mMyCard;
        card.mUploadID = mUploadID;
        card.mAcceptID = mAcceptID;
        card.mHopeCardID = mHopeCardID;
        card.mMyCardID = mMyCardID;
        card.mStatus = mStatus;
        card.mOdate = mOdate;
        card.mEdate = mEdate;
        card.mMemo = mMemo;

        return card;
    }
}
