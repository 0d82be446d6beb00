/*
 * Plain holder for a logged-in user's name, sex, birth value and image, filled either field by
 * field or by the four-argument constructor.
 */
package com.zenteno.smckihnoapp.data;

public class MyLoginInfomation {
    public String user_name; //유저 이름
    public String user_sex; //유저 성별
    public String mani_birth;
    public String user_image; //유저 이미지
    
    public MyLoginInfomation(){}

    /**
     * The user_birth argument is stored in mani_birth.
     */
    public MyLoginInfomation(String user_name, String user_sex, String user_birth, String user_image) {
        this.user_name = user_name;
        this.user_sex = user_sex;
        this.mani_birth = user_birth;
        this.user_image = user_image;
    }
}
