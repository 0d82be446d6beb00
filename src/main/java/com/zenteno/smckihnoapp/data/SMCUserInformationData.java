package com.zenteno.smckihnoapp.data;

/**
 * Holds the signed-in user's profile; all fields start null.
 */
public class SMCUserInformationData {
    public String userPicPath;
    public String name; //유저 이름
    public String email; //회원가입했을 때의 아이디 이메일
    public String loginType; //로그인 타입
}
