/*
 * Holds 614 named int constants whose values, all of the form 0x7f09xxxx, run from 0x7f09007f to
 * 0x7f090588 and grow as the names go down in alphabetical order. The class has no behaviour of
 * its own. It is final with a private constructor, so callers only read its static fields by name.
 * The fields are public static but not final, so they are not compile-time constants: they cannot
 * be switch case labels or annotation arguments, and an assignment to one is seen by every later
 * reader. The values never repeat, but they are not contiguous. Related names do not sit at fixed
 * distances from each other, so code should name each field rather than compute one value from
 * another.
 */
package com.fenvaro.tools.soundmeter;

/**
 * Apart from the constructor at the end, every member is a static int field, so the class keeps no
 * per-instance state. Each value is a positive int: the largest, 0x7f090588, is 2131297672 in
 * decimal, which is below Integer.MAX_VALUE (2147483647).
 */
public final class R$id {
  /**
   * This is the smallest value in the class, 0x7f09007f (2131296383 in decimal). A range check
   * over the whole class would use it as the lower bound and water_mark_tv_warning, 0x7f090588, as
   * the upper bound.
   */
  public static int ad_bottom_empty_layout = 0x7f09007f;
  
  public static int ad_bottom_layout = 0x7f090080;
  
  /**
   * The backup pair ends at 0x7f0900aa and the next field jumps to 0x7f0900d1, a step of 0x27
   * (39). Adding 1 to backup_tip_list_view therefore gives no value used anywhere in this class.
   */
  public static int backup_root = 0x7f0900a9;
  
  public static int backup_tip_list_view = 0x7f0900aa;
  
  /**
   * The 43 camera fields run without a break from 0x7f0900d1 to 0x7f0900fb. Their water-mark
   * layout variants sort as four, one, three, two, so layout_four is 0x7f0900e2, layout_one is
   * 0x7f0900e3 and layout_two comes last at 0x7f0900e5.
   */
  public static int camera_cl_nav_bar_camera = 0x7f0900d1;
  
  public static int camera_cl_nav_bar_recording_video = 0x7f0900d2;
  
  public static int camera_cl_water_mark_layout = 0x7f0900d3;
  
  public static int camera_gl_surface_view = 0x7f0900d4;
  
  public static int camera_iv_back = 0x7f0900d5;
  
  public static int camera_iv_camera_layout = 0x7f0900d6;
  
  public static int camera_iv_camera_operation = 0x7f0900d7;
  
  public static int camera_iv_flash = 0x7f0900d8;
  
  public static int camera_iv_flip = 0x7f0900d9;
  
  public static int camera_iv_is_show_photo = 0x7f0900da;
  
  public static int camera_iv_photo = 0x7f0900db;
  
  public static int camera_iv_recording_icon = 0x7f0900dc;
  
  public static int camera_iv_recording_video = 0x7f0900dd;
  
  public static int camera_iv_recording_video_cancel = 0x7f0900de;
  
  public static int camera_iv_recording_video_operation = 0x7f0900df;
  
  public static int camera_iv_show_setting = 0x7f0900e0;
  
  public static int camera_iv_water_mark_hide = 0x7f0900e1;
  
  public static int camera_iv_water_mark_layout_four = 0x7f0900e2;
  
  public static int camera_iv_water_mark_layout_one = 0x7f0900e3;
  
  public static int camera_iv_water_mark_layout_three = 0x7f0900e4;
  
  public static int camera_iv_water_mark_layout_two = 0x7f0900e5;
  
  public static int camera_ll_bottom_nav_bar = 0x7f0900e6;
  
  public static int camera_ll_camera_preview = 0x7f0900e7;
  
  public static int camera_ll_record_time = 0x7f0900e8;
  
  public static int camera_ll_recording_video_operation = 0x7f0900e9;
  
  public static int camera_ll_root = 0x7f0900ea;
  
  /**
   * The nine camera_preview fields fill 0x7f0900eb to 0x7f0900f3 in the middle of the camera run,
   * and camera_rl_nav_bar_top resumes at 0x7f0900f4. A value between 0x7f0900d1 and 0x7f0900fb can
   * therefore carry either prefix, and a numeric range test cannot tell them apart.
   */
  public static int camera_preview_iv_photo = 0x7f0900eb;
  
  public static int camera_preview_iv_save = 0x7f0900ec;
  
  public static int camera_preview_iv_save_cancel = 0x7f0900ed;
  
  public static int camera_preview_iv_share = 0x7f0900ee;
  
  public static int camera_preview_iv_video_view_play = 0x7f0900ef;
  
  public static int camera_preview_ll_root = 0x7f0900f0;
  
  public static int camera_preview_rl_video_view = 0x7f0900f1;
  
  public static int camera_preview_root_layout = 0x7f0900f2;
  
  public static int camera_preview_video_view = 0x7f0900f3;
  
  public static int camera_rl_nav_bar_top = 0x7f0900f4;
  
  public static int camera_rl_switch_mode = 0x7f0900f5;
  
  public static int camera_tv_is_show_photo = 0x7f0900f6;
  
  public static int camera_tv_layout = 0x7f0900f7;
  
  public static int camera_tv_photo = 0x7f0900f8;
  
  public static int camera_tv_record_time = 0x7f0900f9;
  
  public static int camera_tv_video = 0x7f0900fa;
  
  public static int camera_water_mark_view = 0x7f0900fb;
  
  /**
   * The eight cb fields are contiguous, from 0x7f0900ff to 0x7f090106. Seven of their suffixes
   * (avg_min_max, current_db, date, duration, graph, location, time) also appear under ll_ and
   * tv_, but the values differ: cb_date is 0x7f090102, ll_date is 0x7f0902dd and tv_date is
   * 0x7f090528. Matching a suffix is not enough; the prefix must match too.
   */
  public static int cb_audio_file = 0x7f0900ff;
  
  public static int cb_avg_min_max = 0x7f090100;
  
  public static int cb_current_db = 0x7f090101;
  
  public static int cb_date = 0x7f090102;
  
  public static int cb_duration = 0x7f090103;
  
  public static int cb_graph = 0x7f090104;
  
  public static int cb_location = 0x7f090105;
  
  public static int cb_time = 0x7f090106;
  
  /**
   * cl_root follows cb_time with a step of 0x0c, from 0x7f090106 to 0x7f090112, which is another
   * place where neighbouring names do not hold neighbouring values.
   */
  public static int cl_root = 0x7f090112;
  
  /**
   * The 14 cloud fields are contiguous, from 0x7f090119 to 0x7f090126. Each of auto_backup, backup
   * and restore has a desc_tv, a layout and a tv. auto_backup adds a switch, while the other two
   * add a more_iv.
   */
  public static int cloud_auto_backup_desc_tv = 0x7f090119;
  
  public static int cloud_auto_backup_layout = 0x7f09011a;
  
  public static int cloud_auto_backup_switch = 0x7f09011b;
  
  public static int cloud_auto_backup_tv = 0x7f09011c;
  
  public static int cloud_backup_desc_tv = 0x7f09011d;
  
  public static int cloud_backup_layout = 0x7f09011e;
  
  public static int cloud_backup_more_iv = 0x7f09011f;
  
  public static int cloud_backup_tv = 0x7f090120;
  
  public static int cloud_file_list_view = 0x7f090121;
  
  public static int cloud_path_list_view = 0x7f090122;
  
  public static int cloud_restore_desc_tv = 0x7f090123;
  
  public static int cloud_restore_layout = 0x7f090124;
  
  public static int cloud_restore_more_iv = 0x7f090125;
  
  public static int cloud_restore_tv = 0x7f090126;
  
  /**
   * coSkinCompatTextView keeps its mixed case but still falls in name order right after
   * cloud_restore_tv (0x7f090126), taking 0x7f090127.
   */
  public static int coSkinCompatTextView = 0x7f090127;
  
  /**
   * The eleven db_intro_iv values follow the alphabetical order of the number words (eight,
   * eleven, five, four, nine, one, seven, six, ten, three, two), not counting order. So one is
   * 0x7f090145, two is 0x7f09014a and three is 0x7f090149. Stepping from one number to the next
   * does not mean adding 1.
   */
  public static int db_intro_iv_eight = 0x7f090140;
  
  public static int db_intro_iv_eleven = 0x7f090141;
  
  public static int db_intro_iv_five = 0x7f090142;
  
  public static int db_intro_iv_four = 0x7f090143;
  
  public static int db_intro_iv_nine = 0x7f090144;
  
  public static int db_intro_iv_one = 0x7f090145;
  
  public static int db_intro_iv_seven = 0x7f090146;
  
  public static int db_intro_iv_six = 0x7f090147;
  
  public static int db_intro_iv_ten = 0x7f090148;
  
  public static int db_intro_iv_three = 0x7f090149;
  
  public static int db_intro_iv_two = 0x7f09014a;
  
  /**
   * The ll run has twelve fields because db_intro_ll_root sorts between one and seven. This moves
   * every later entry by one more. eight goes from iv 0x7f090140 to ll 0x7f09014b (a step of
   * 0x0b), but seven goes from 0x7f090146 to 0x7f090152 (a step of 0x0c), so there is no single
   * offset from iv to ll.
   */
  public static int db_intro_ll_eight = 0x7f09014b;
  
  public static int db_intro_ll_eleven = 0x7f09014c;
  
  public static int db_intro_ll_five = 0x7f09014d;
  
  public static int db_intro_ll_four = 0x7f09014e;
  
  public static int db_intro_ll_nine = 0x7f09014f;
  
  public static int db_intro_ll_one = 0x7f090150;
  
  public static int db_intro_ll_root = 0x7f090151;
  
  public static int db_intro_ll_seven = 0x7f090152;
  
  public static int db_intro_ll_six = 0x7f090153;
  
  public static int db_intro_ll_ten = 0x7f090154;
  
  public static int db_intro_ll_three = 0x7f090155;
  
  public static int db_intro_ll_two = 0x7f090156;
  
  /**
   * The 22 tv fields pair each number word with a _describe field just after it. For example,
   * db_intro_tv_one is 0x7f090161 and db_intro_tv_one_describe is 0x7f090162. Within this run the
   * two fields of a pair always differ by 1.
   */
  public static int db_intro_tv_eight = 0x7f090157;
  
  public static int db_intro_tv_eight_describe = 0x7f090158;
  
  public static int db_intro_tv_eleven = 0x7f090159;
  
  public static int db_intro_tv_eleven_describe = 0x7f09015a;
  
  public static int db_intro_tv_five = 0x7f09015b;
  
  public static int db_intro_tv_five_describe = 0x7f09015c;
  
  public static int db_intro_tv_four = 0x7f09015d;
  
  public static int db_intro_tv_four_describe = 0x7f09015e;
  
  public static int db_intro_tv_nine = 0x7f09015f;
  
  public static int db_intro_tv_nine_describe = 0x7f090160;
  
  public static int db_intro_tv_one = 0x7f090161;
  
  public static int db_intro_tv_one_describe = 0x7f090162;
  
  public static int db_intro_tv_seven = 0x7f090163;
  
  public static int db_intro_tv_seven_describe = 0x7f090164;
  
  public static int db_intro_tv_six = 0x7f090165;
  
  public static int db_intro_tv_six_describe = 0x7f090166;
  
  public static int db_intro_tv_ten = 0x7f090167;
  
  public static int db_intro_tv_ten_describe = 0x7f090168;
  
  public static int db_intro_tv_three = 0x7f090169;
  
  public static int db_intro_tv_three_describe = 0x7f09016a;
  
  public static int db_intro_tv_two = 0x7f09016b;
  
  public static int db_intro_tv_two_describe = 0x7f09016c;
  
  /**
   * description_tv stands alone at 0x7f090173, seven above db_intro_tv_two_describe (0x7f09016c).
   * It is a separate value from the many other describe-style fields, such as
   * dialog_common_tv_describe.
   */
  public static int description_tv = 0x7f090173;
  
  /**
   * The 25 dial fields are contiguous, from 0x7f09017a to 0x7f090192. Among the dial_view names,
   * line sorts between four and one, so five, four, line, one, three and two take 0x7f09018d
   * through 0x7f090192 in that order.
   */
  public static int dial_cl_content = 0x7f09017a;
  
  public static int dial_gift_switch_view = 0x7f09017b;
  
  public static int dial_iv_pause = 0x7f09017c;
  
  public static int dial_iv_reset = 0x7f09017d;
  
  public static int dial_iv_save = 0x7f09017e;
  
  public static int dial_iv_sphere = 0x7f09017f;
  
  public static int dial_iv_start = 0x7f090180;
  
  /**
   * avg, max and min each have an ll, a tv_describe_volume and a tv_volume field, while current
   * has only dial_tv_volume_current (0x7f09018a). A loop over the four readings cannot assume that
   * the other three fields exist for current.
   */
  public static int dial_ll_avg = 0x7f090181;
  
  public static int dial_ll_volume_max = 0x7f090182;
  
  public static int dial_ll_volume_min = 0x7f090183;
  
  public static int dial_pointer_view = 0x7f090184;
  
  public static int dial_rl_center_record_btn = 0x7f090185;
  
  public static int dial_tv_describe_volume_avg = 0x7f090186;
  
  public static int dial_tv_describe_volume_max = 0x7f090187;
  
  public static int dial_tv_describe_volume_min = 0x7f090188;
  
  public static int dial_tv_volume_avg = 0x7f090189;
  
  public static int dial_tv_volume_current = 0x7f09018a;
  
  public static int dial_tv_volume_max = 0x7f09018b;
  
  public static int dial_tv_volume_min = 0x7f09018c;
  
  public static int dial_view_five = 0x7f09018d;
  
  public static int dial_view_four = 0x7f09018e;
  
  public static int dial_view_line = 0x7f09018f;
  
  public static int dial_view_one = 0x7f090190;
  
  public static int dial_view_three = 0x7f090191;
  
  public static int dial_view_two = 0x7f090192;
  
  /**
   * The eight dialog_backup fields run from 0x7f090193 to 0x7f09019a. The two
   * dialog_backup_progress_layout names and dialog_backup_progress_root sort between ll_root and
   * the tv fields, so they share this block rather than forming their own.
   */
  public static int dialog_backup_ll_root = 0x7f090193;
  
  public static int dialog_backup_progress_layout_progress = 0x7f090194;
  
  public static int dialog_backup_progress_layout_title = 0x7f090195;
  
  public static int dialog_backup_progress_root = 0x7f090196;
  
  public static int dialog_backup_tv_backup = 0x7f090197;
  
  public static int dialog_backup_tv_cancel = 0x7f090198;
  
  public static int dialog_backup_tv_message = 0x7f090199;
  
  public static int dialog_backup_tv_title = 0x7f09019a;
  
  /**
   * dialog_backup_tv_title is 0x7f09019a and this field is 0x7f09019c, so the numbers skip
   * 0x7f09019b. The ten camera-permission fields give camera and mic each an iv, a
   * tv_..._permission and a tv_..._permission_des field.
   */
  public static int dialog_camera_permission_cl_root = 0x7f09019c;
  
  public static int dialog_camera_permission_iv_camera = 0x7f09019d;
  
  public static int dialog_camera_permission_iv_mic = 0x7f09019e;
  
  public static int dialog_camera_permission_tv_authorize = 0x7f09019f;
  
  public static int dialog_camera_permission_tv_camera_permission = 0x7f0901a0;
  
  public static int dialog_camera_permission_tv_camera_permission_des = 0x7f0901a1;
  
  public static int dialog_camera_permission_tv_mic_permission = 0x7f0901a2;
  
  public static int dialog_camera_permission_tv_mic_permission_des = 0x7f0901a3;
  
  public static int dialog_camera_permission_tv_title = 0x7f0901a4;
  
  public static int dialog_camera_permission_v_divide = 0x7f0901a5;
  
  /**
   * This is a single field at 0x7f0901a6. No other dialog_cloud name appears in the class.
   */
  public static int dialog_cloud_backup_audio_select_root = 0x7f0901a6;
  
  public static int dialog_common_iv_logo = 0x7f0901a7;
  
  public static int dialog_common_ll_root = 0x7f0901a8;
  
  public static int dialog_common_tv_cancel = 0x7f0901a9;
  
  public static int dialog_common_tv_describe = 0x7f0901aa;
  
  public static int dialog_common_tv_ok = 0x7f0901ab;
  
  public static int dialog_common_tv_title = 0x7f0901ac;
  
  /**
   * The hint-mode fields give interface, vibrate and voice each an iv, an ll and a tv, with
   * tv_title sorted among the tv fields. For this reason iv_voice (0x7f0901af) and tv_voice
   * (0x7f0901b6) differ by 7, but iv_interface and tv_interface differ by 6.
   */
  public static int dialog_hint_mode_iv_interface = 0x7f0901ad;
  
  public static int dialog_hint_mode_iv_vibrate = 0x7f0901ae;
  
  public static int dialog_hint_mode_iv_voice = 0x7f0901af;
  
  public static int dialog_hint_mode_ll_interface = 0x7f0901b0;
  
  public static int dialog_hint_mode_ll_vibrate = 0x7f0901b1;
  
  public static int dialog_hint_mode_ll_voice = 0x7f0901b2;
  
  public static int dialog_hint_mode_tv_interface = 0x7f0901b3;
  
  public static int dialog_hint_mode_tv_title = 0x7f0901b4;
  
  public static int dialog_hint_mode_tv_vibrate = 0x7f0901b5;
  
  public static int dialog_hint_mode_tv_voice = 0x7f0901b6;
  
  /**
   * The five dialog_location_permission fields (0x7f0901bc to 0x7f0901c0) sit inside the
   * dialog_location run, between ll_root at 0x7f0901bb and tv_cancel at 0x7f0901c1. A value in
   * 0x7f0901b7 to 0x7f0901c4 may carry either prefix.
   */
  public static int dialog_location_et_name = 0x7f0901b7;
  
  public static int dialog_location_iv_delete = 0x7f0901b8;
  
  public static int dialog_location_iv_re_locate = 0x7f0901b9;
  
  public static int dialog_location_ll_re_locate = 0x7f0901ba;
  
  public static int dialog_location_ll_root = 0x7f0901bb;
  
  public static int dialog_location_permission_cl_root = 0x7f0901bc;
  
  public static int dialog_location_permission_iv_location = 0x7f0901bd;
  
  public static int dialog_location_permission_tv_authorize = 0x7f0901be;
  
  public static int dialog_location_permission_tv_location_permission = 0x7f0901bf;
  
  public static int dialog_location_permission_tv_location_permission_des = 0x7f0901c0;
  
  public static int dialog_location_tv_cancel = 0x7f0901c1;
  
  public static int dialog_location_tv_ok = 0x7f0901c2;
  
  public static int dialog_location_tv_re_locate = 0x7f0901c3;
  
  public static int dialog_location_tv_title = 0x7f0901c4;
  
  /**
   * The eleven dialog_mark fields run from 0x7f0901c5 to 0x7f0901cf. Several suffixes repeat under
   * item_mark with different values: dialog_mark_iv_db_status is 0x7f0901c7, while
   * item_mark_iv_db_status is 0x7f090279.
   */
  public static int dialog_mark_et_mark = 0x7f0901c5;
  
  public static int dialog_mark_iv_clear = 0x7f0901c6;
  
  public static int dialog_mark_iv_db_status = 0x7f0901c7;
  
  public static int dialog_mark_ll_root = 0x7f0901c8;
  
  public static int dialog_mark_tv_cancel = 0x7f0901c9;
  
  public static int dialog_mark_tv_db = 0x7f0901ca;
  
  public static int dialog_mark_tv_db_status = 0x7f0901cb;
  
  public static int dialog_mark_tv_delete = 0x7f0901cc;
  
  public static int dialog_mark_tv_ok = 0x7f0901cd;
  
  public static int dialog_mark_tv_time = 0x7f0901ce;
  
  public static int dialog_mark_tv_title = 0x7f0901cf;
  
  /**
   * dialog_name has the same six suffixes as part of dialog_location (et_name, iv_delete, ll_root,
   * tv_cancel, tv_ok, tv_title). The values differ, for example 0x7f0901d0 against 0x7f0901b7 for
   * et_name, so handlers must compare against the field for the right prefix.
   */
  public static int dialog_name_et_name = 0x7f0901d0;
  
  public static int dialog_name_iv_delete = 0x7f0901d1;
  
  public static int dialog_name_ll_root = 0x7f0901d2;
  
  public static int dialog_name_tv_cancel = 0x7f0901d3;
  
  public static int dialog_name_tv_ok = 0x7f0901d4;
  
  public static int dialog_name_tv_title = 0x7f0901d5;
  
  /**
   * There is a gap of seven here, from dialog_name_tv_title at 0x7f0901d5 to 0x7f0901dc. The
   * eleven dialog_restore fields then run without a break to 0x7f0901e6.
   */
  public static int dialog_restore_iv_close = 0x7f0901dc;
  
  public static int dialog_restore_iv_no_file = 0x7f0901dd;
  
  public static int dialog_restore_ll_no_file = 0x7f0901de;
  
  public static int dialog_restore_ll_root = 0x7f0901df;
  
  public static int dialog_restore_progress_layout_name = 0x7f0901e0;
  
  public static int dialog_restore_progress_layout_progress = 0x7f0901e1;
  
  public static int dialog_restore_progress_layout_progress_tv = 0x7f0901e2;
  
  public static int dialog_restore_recycle_view = 0x7f0901e3;
  
  public static int dialog_restore_tv_no_file = 0x7f0901e4;
  
  public static int dialog_restore_tv_no_file_path = 0x7f0901e5;
  
  public static int dialog_restore_tv_title = 0x7f0901e6;
  
  /**
   * directory_layout is 0x7f0901ea and the next field, file_cover_iv, is 0x7f090212, a step of
   * 0x28 (40). The three file_ fields that follow are contiguous.
   */
  public static int directory_layout = 0x7f0901ea;
  
  public static int file_cover_iv = 0x7f090212;
  
  public static int file_layout = 0x7f090213;
  
  public static int file_name_tv = 0x7f090214;
  
  /**
   * fl_google_ad stands alone at 0x7f090221. The four google_account fields start 0x14 higher, at
   * 0x7f090235.
   */
  public static int fl_google_ad = 0x7f090221;
  
  public static int google_account_layout = 0x7f090235;
  
  public static int google_account_more_iv = 0x7f090236;
  
  public static int google_account_state_tv = 0x7f090237;
  
  public static int google_account_tv = 0x7f090238;
  
  /**
   * guide_item_iv is 0x7f090240, directly below the guide_page run that goes from 0x7f090241 to
   * 0x7f090248. The page images sort as four, one, three, two, taking 0x7f090241 to 0x7f090244 in
   * that order.
   */
  public static int guide_item_iv = 0x7f090240;
  
  public static int guide_page_iv_four = 0x7f090241;
  
  public static int guide_page_iv_one = 0x7f090242;
  
  public static int guide_page_iv_three = 0x7f090243;
  
  public static int guide_page_iv_two = 0x7f090244;
  
  public static int guide_page_root = 0x7f090245;
  
  public static int guide_page_tv = 0x7f090246;
  
  public static int guide_page_tv_next = 0x7f090247;
  
  public static int guide_page_vp = 0x7f090248;
  
  /**
   * The four history fields are contiguous, from 0x7f09024e to 0x7f090251.
   */
  public static int history_et_search = 0x7f09024e;
  
  public static int history_iv_clear_search = 0x7f09024f;
  
  public static int history_iv_quit_search = 0x7f090250;
  
  public static int history_ll_search = 0x7f090251;
  
  /**
   * The 36 item_ fields run without a break from 0x7f090278 to 0x7f09029b. item_cl_db_des comes
   * first, then ten item_mark fields from 0x7f090279 to 0x7f090282.
   */
  public static int item_cl_db_des = 0x7f090278;
  
  public static int item_mark_iv_db_status = 0x7f090279;
  
  public static int item_mark_iv_edit = 0x7f09027a;
  
  public static int item_mark_iv_show_notes = 0x7f09027b;
  
  public static int item_mark_ll_notes = 0x7f09027c;
  
  public static int item_mark_tv_db = 0x7f09027d;
  
  public static int item_mark_tv_db_status = 0x7f09027e;
  
  public static int item_mark_tv_notes = 0x7f09027f;
  
  public static int item_mark_tv_notes_des = 0x7f090280;
  
  public static int item_mark_tv_time = 0x7f090281;
  
  public static int item_mark_v_divider = 0x7f090282;
  
  /**
   * item_record_delete has ten fields, including a cb, but no tv_remark and no iv_next.
   * item_record has eleven. Shared suffixes differ by amounts that depend on the name: tv_avg is
   * 0x7f09028f under item_record and 0x7f090285 under item_record_delete, a step of 0x0a.
   */
  public static int item_record_delete_cb = 0x7f090283;
  
  public static int item_record_delete_iv_duration = 0x7f090284;
  
  public static int item_record_delete_tv_avg = 0x7f090285;
  
  public static int item_record_delete_tv_avg_des = 0x7f090286;
  
  public static int item_record_delete_tv_duration = 0x7f090287;
  
  public static int item_record_delete_tv_max = 0x7f090288;
  
  public static int item_record_delete_tv_max_des = 0x7f090289;
  
  public static int item_record_delete_tv_min = 0x7f09028a;
  
  public static int item_record_delete_tv_min_des = 0x7f09028b;
  
  public static int item_record_delete_tv_title = 0x7f09028c;
  
  public static int item_record_iv_duration = 0x7f09028d;
  
  public static int item_record_iv_next = 0x7f09028e;
  
  public static int item_record_tv_avg = 0x7f09028f;
  
  public static int item_record_tv_avg_des = 0x7f090290;
  
  public static int item_record_tv_duration = 0x7f090291;
  
  public static int item_record_tv_max = 0x7f090292;
  
  public static int item_record_tv_max_des = 0x7f090293;
  
  public static int item_record_tv_min = 0x7f090294;
  
  public static int item_record_tv_min_des = 0x7f090295;
  
  public static int item_record_tv_remark = 0x7f090296;
  
  public static int item_record_tv_title = 0x7f090297;
  
  /**
   * The four item_restore fields end the item_ block at 0x7f09029b.
   */
  public static int item_restore_tv_file_name = 0x7f090298;
  
  public static int item_restore_tv_file_size = 0x7f090299;
  
  public static int item_restore_tv_time = 0x7f09029a;
  
  public static int item_restore_v_divider = 0x7f09029b;
  
  /**
   * The six iv_ fields are not contiguous. iv_close is 0x7f0902a6 and iv_mark_icon is 0x7f0902b3
   * (a step of 0x0d), and only the last four run without a break, from 0x7f0902b7 to 0x7f0902ba.
   */
  public static int iv_close = 0x7f0902a6;
  
  public static int iv_mark_icon = 0x7f0902b3;
  
  public static int iv_select_all = 0x7f0902b7;
  
  public static int iv_show_mark_list = 0x7f0902b8;
  
  public static int iv_show_spectrum = 0x7f0902b9;
  
  public static int iv_vip_icon = 0x7f0902ba;
  
  /**
   * The twelve ll_ fields span 0x7f0902d8 to 0x7f0902e4 but skip 0x7f0902db, between ll_backup
   * (0x7f0902da) and ll_current_db (0x7f0902dc).
   */
  public static int ll_auto_cloud_backup = 0x7f0902d8;
  
  public static int ll_avg_min_max = 0x7f0902d9;
  
  public static int ll_backup = 0x7f0902da;
  
  public static int ll_current_db = 0x7f0902dc;
  
  public static int ll_date = 0x7f0902dd;
  
  public static int ll_duration = 0x7f0902de;
  
  public static int ll_graph = 0x7f0902df;
  
  public static int ll_location = 0x7f0902e0;
  
  public static int ll_mark_btn = 0x7f0902e1;
  
  public static int ll_restore = 0x7f0902e2;
  
  public static int ll_root = 0x7f0902e3;
  
  public static int ll_time = 0x7f0902e4;
  
  /**
   * Two loading fields, 0x7f0902e6 and 0x7f0902e7. They follow ll_time after a skip of one.
   */
  public static int loading_cv_root = 0x7f0902e6;
  
  public static int loading_pb = 0x7f0902e7;
  
  /**
   * The 24 main fields are contiguous, from 0x7f0902ed to 0x7f090304.
   */
  public static int main_frame_layout = 0x7f0902ed;
  
  public static int main_iv_nav_bar_bg = 0x7f0902ee;
  
  public static int main_ll_root = 0x7f0902ef;
  
  public static int main_menu_adjust = 0x7f0902f0;
  
  public static int main_menu_camera = 0x7f0902f1;
  
  public static int main_menu_choice = 0x7f0902f2;
  
  public static int main_menu_gift = 0x7f0902f3;
  
  public static int main_menu_search = 0x7f0902f4;
  
  public static int main_nav_bar_iv_record = 0x7f0902f5;
  
  public static int main_nav_bar_iv_setting = 0x7f0902f6;
  
  public static int main_nav_bar_ll_record = 0x7f0902f7;
  
  public static int main_nav_bar_ll_setting = 0x7f0902f8;
  
  /**
   * In this listing each theme03 field is its theme01 partner plus 3, for example 0x7f0902f9 and
   * 0x7f0902fc. Reference each field by name instead of relying on that offset.
   */
  public static int main_nav_bar_theme01_iv_recording_status = 0x7f0902f9;
  
  public static int main_nav_bar_theme01_iv_recording_status_bg = 0x7f0902fa;
  
  public static int main_nav_bar_theme01_rl_sound_meter = 0x7f0902fb;
  
  public static int main_nav_bar_theme03_iv_recording_status = 0x7f0902fc;
  
  public static int main_nav_bar_theme03_iv_recording_status_bg = 0x7f0902fd;
  
  public static int main_nav_bar_theme03_rl_sound_meter = 0x7f0902fe;
  
  public static int main_nav_bar_tv_record = 0x7f0902ff;
  
  public static int main_nav_bar_tv_recording_status = 0x7f090300;
  
  public static int main_nav_bar_tv_setting = 0x7f090301;
  
  public static int main_rl_mark_layout = 0x7f090302;
  
  public static int main_toolbar = 0x7f090303;
  
  public static int main_tv_mark_empty = 0x7f090304;
  
  /**
   * menu_backup_restore jumps from main_tv_mark_empty (0x7f090304) to 0x7f09031e, a step of 0x1a.
   * Five gift menu fields exist, with different values: main_menu_gift 0x7f0902f3, menu_gift
   * 0x7f09031f, record_delete_menu_gift 0x7f0903b3, record_detail_menu_gift 0x7f0903c2 and
   * share_menu_gift 0x7f09046e. A check for one of them does not match the others.
   */
  public static int menu_backup_restore = 0x7f09031e;
  
  public static int menu_gift = 0x7f09031f;
  
  public static int ml_menu_vip = 0x7f090323;
  
  /**
   * nestedScrollView is camelCase yet still sorts by name, after ml_menu_vip (0x7f090323), at
   * 0x7f09034c.
   */
  public static int nestedScrollView = 0x7f09034c;
  
  /**
   * The seven notification fields skip 0x7f09035b and 0x7f09035c. notification_ll_db_des is
   * 0x7f09035a and notification_tv_db_intro is 0x7f09035d.
   */
  public static int notification_iv_record_operation = 0x7f090358;
  
  public static int notification_iv_stop = 0x7f090359;
  
  public static int notification_ll_db_des = 0x7f09035a;
  
  public static int notification_tv_db_intro = 0x7f09035d;
  
  public static int notification_tv_db_value = 0x7f09035e;
  
  public static int notification_tv_des = 0x7f09035f;
  
  public static int notification_tv_record_time = 0x7f090360;
  
  /**
   * path_tv is 0x7f090383. Among the progress fields, progress_circular is 0x7f09038b and
   * progress_pb is 0x7f09038d, so the numbers skip 0x7f09038c.
   */
  public static int path_tv = 0x7f090383;
  
  public static int progress_circular = 0x7f09038b;
  
  public static int progress_pb = 0x7f09038d;
  
  public static int progress_tv = 0x7f09038e;
  
  /**
   * The eight rb fields are contiguous, from 0x7f0903a4 to 0x7f0903ab. The date-format options
   * sort as one, three, two (0x7f0903a6 to 0x7f0903a8). rb_mp3 at 0x7f0903a9 falls between the
   * date and time options, so the time pair takes 0x7f0903aa and 0x7f0903ab.
   */
  public static int rb_3gpp = 0x7f0903a4;
  
  public static int rb_amr = 0x7f0903a5;
  
  public static int rb_date_format_one = 0x7f0903a6;
  
  public static int rb_date_format_three = 0x7f0903a7;
  
  public static int rb_date_format_two = 0x7f0903a8;
  
  public static int rb_mp3 = 0x7f0903a9;
  
  public static int rb_time_format_one = 0x7f0903aa;
  
  public static int rb_time_format_two = 0x7f0903ab;
  
  /**
   * The nine record_delete fields run from 0x7f0903af to 0x7f0903b7 without a break.
   */
  public static int record_delete_iv_cloud_backup = 0x7f0903af;
  
  public static int record_delete_iv_delete = 0x7f0903b0;
  
  public static int record_delete_ll_delete = 0x7f0903b1;
  
  public static int record_delete_ll_root = 0x7f0903b2;
  
  public static int record_delete_menu_gift = 0x7f0903b3;
  
  public static int record_delete_menu_select_all = 0x7f0903b4;
  
  public static int record_delete_recycle_view = 0x7f0903b5;
  
  public static int record_delete_toolbar = 0x7f0903b6;
  
  public static int record_delete_v_bottom_divider = 0x7f0903b7;
  
  /**
   * There are 37 record_detail fields, from 0x7f0903b8 to 0x7f0903dc. Many suffixes match share_
   * ones (tv_avg, tv_max, tv_min, tv_remark, tv_start_time and their _des partners, tv_title,
   * toolbar, menu_gift). record_detail_tv_avg is 0x7f0903ca, while share_tv_avg is 0x7f090471.
   */
  public static int record_detail_hor_scrollview = 0x7f0903b8;
  
  public static int record_detail_iv_edit_title = 0x7f0903b9;
  
  public static int record_detail_iv_mark = 0x7f0903ba;
  
  public static int record_detail_iv_play_btn = 0x7f0903bb;
  
  public static int record_detail_iv_remark_edit = 0x7f0903bc;
  
  public static int record_detail_ll_content = 0x7f0903bd;
  
  public static int record_detail_ll_mark_list = 0x7f0903be;
  
  public static int record_detail_ll_record_play = 0x7f0903bf;
  
  public static int record_detail_ll_root = 0x7f0903c0;
  
  public static int record_detail_mark_recycle_view = 0x7f0903c1;
  
  public static int record_detail_menu_gift = 0x7f0903c2;
  
  public static int record_detail_menu_share = 0x7f0903c3;
  
  public static int record_detail_play_record_mark_view = 0x7f0903c4;
  
  public static int record_detail_play_sound_record_view = 0x7f0903c5;
  
  public static int record_detail_rl_play_draw_view = 0x7f0903c6;
  
  public static int record_detail_sb_play = 0x7f0903c7;
  
  public static int record_detail_scrollview = 0x7f0903c8;
  
  public static int record_detail_toolbar = 0x7f0903c9;
  
  public static int record_detail_tv_avg = 0x7f0903ca;
  
  public static int record_detail_tv_avg_des = 0x7f0903cb;
  
  public static int record_detail_tv_current_db = 0x7f0903cc;
  
  public static int record_detail_tv_decibel_description = 0x7f0903cd;
  
  public static int record_detail_tv_decibel_description_des = 0x7f0903ce;
  
  public static int record_detail_tv_duration = 0x7f0903cf;
  
  public static int record_detail_tv_duration_des = 0x7f0903d0;
  
  public static int record_detail_tv_mark_list = 0x7f0903d1;
  
  public static int record_detail_tv_max = 0x7f0903d2;
  
  public static int record_detail_tv_max_des = 0x7f0903d3;
  
  public static int record_detail_tv_min = 0x7f0903d4;
  
  public static int record_detail_tv_min_des = 0x7f0903d5;
  
  public static int record_detail_tv_play_duration = 0x7f0903d6;
  
  public static int record_detail_tv_play_start_time = 0x7f0903d7;
  
  public static int record_detail_tv_remark = 0x7f0903d8;
  
  public static int record_detail_tv_remark_des = 0x7f0903d9;
  
  public static int record_detail_tv_start_time = 0x7f0903da;
  
  public static int record_detail_tv_start_time_des = 0x7f0903db;
  
  public static int record_detail_tv_title = 0x7f0903dc;
  
  /**
   * The nine record_ fields that are not record_delete or record_detail run from 0x7f0903dd to
   * 0x7f0903e5.
   */
  public static int record_iv_no_history = 0x7f0903dd;
  
  public static int record_iv_save = 0x7f0903de;
  
  public static int record_ll_no_history = 0x7f0903df;
  
  public static int record_ll_no_recording_history = 0x7f0903e0;
  
  public static int record_recycler_view = 0x7f0903e1;
  
  public static int record_tv_click_home = 0x7f0903e2;
  
  public static int record_tv_data_empty = 0x7f0903e3;
  
  public static int record_tv_save_data = 0x7f0903e4;
  
  public static int record_tv_search_empty = 0x7f0903e5;
  
  /**
   * recording_data sorts after every record_ name because the underscore (0x5F) is below the
   * letter i (0x69). The four fields take 0x7f0903e6 to 0x7f0903e9.
   */
  public static int recording_data_iv_google_play = 0x7f0903e6;
  
  public static int recording_data_ll_root = 0x7f0903e7;
  
  public static int recording_data_tv_qr_code_des = 0x7f0903e8;
  
  public static int recording_data_v_divider = 0x7f0903e9;
  
  /**
   * The two rg fields are 0x7f0903f1 and 0x7f0903f2, far from the rb date and time options at
   * 0x7f0903a6 to 0x7f0903ab. The group and option values share no offset.
   */
  public static int rg_date_format = 0x7f0903f1;
  
  public static int rg_time_format = 0x7f0903f2;
  
  /**
   * The 74 setting fields are contiguous, from 0x7f09041a to 0x7f090463. Of the 27 setting_iv
   * fields, eleven have an _go partner directly after them. The other five are db_warning,
   * keep_screen_on, save_audio_file, save_path and view_records_after_saving.
   */
  public static int setting_iv_backup = 0x7f09041a;
  
  public static int setting_iv_backup_go = 0x7f09041b;
  
  public static int setting_iv_check_update = 0x7f09041c;
  
  public static int setting_iv_check_update_go = 0x7f09041d;
  
  public static int setting_iv_db_intro = 0x7f09041e;
  
  public static int setting_iv_db_intro_go = 0x7f09041f;
  
  public static int setting_iv_db_warning = 0x7f090420;
  
  public static int setting_iv_feedback = 0x7f090421;
  
  public static int setting_iv_feedback_go = 0x7f090422;
  
  public static int setting_iv_format = 0x7f090423;
  
  public static int setting_iv_format_go = 0x7f090424;
  
  public static int setting_iv_gift_title = 0x7f090425;
  
  public static int setting_iv_gift_title_go = 0x7f090426;
  
  public static int setting_iv_keep_screen_on = 0x7f090427;
  
  public static int setting_iv_privacy_policy = 0x7f090428;
  
  public static int setting_iv_privacy_policy_go = 0x7f090429;
  
  public static int setting_iv_rate_for_us = 0x7f09042a;
  
  public static int setting_iv_rate_for_us_go = 0x7f09042b;
  
  public static int setting_iv_save_audio_file = 0x7f09042c;
  
  public static int setting_iv_save_path = 0x7f09042d;
  
  public static int setting_iv_theme = 0x7f09042e;
  
  public static int setting_iv_theme_go = 0x7f09042f;
  
  public static int setting_iv_view_records_after_saving = 0x7f090430;
  
  public static int setting_iv_vip = 0x7f090431;
  
  public static int setting_iv_vip_go = 0x7f090432;
  
  public static int setting_iv_warning_db_value = 0x7f090433;
  
  public static int setting_iv_warning_db_value_go = 0x7f090434;
  
  /**
   * The sixteen setting_ll fields run from 0x7f090435 to 0x7f090444. Each suffix here also appears
   * among the setting_iv names above.
   */
  public static int setting_ll_backup = 0x7f090435;
  
  public static int setting_ll_check_update = 0x7f090436;
  
  public static int setting_ll_db_intro = 0x7f090437;
  
  public static int setting_ll_db_warning = 0x7f090438;
  
  public static int setting_ll_feedback = 0x7f090439;
  
  public static int setting_ll_format = 0x7f09043a;
  
  public static int setting_ll_gift_title = 0x7f09043b;
  
  public static int setting_ll_keep_screen_on = 0x7f09043c;
  
  public static int setting_ll_privacy_policy = 0x7f09043d;
  
  public static int setting_ll_rate_for_us = 0x7f09043e;
  
  public static int setting_ll_save_audio_file = 0x7f09043f;
  
  public static int setting_ll_save_path = 0x7f090440;
  
  public static int setting_ll_theme = 0x7f090441;
  
  public static int setting_ll_view_records_after_saving = 0x7f090442;
  
  public static int setting_ll_vip = 0x7f090443;
  
  public static int setting_ll_warning_db_value = 0x7f090444;
  
  /**
   * Four switches, from 0x7f090445 to 0x7f090448. They cover db_warning, keep_screen_on,
   * save_audio_file and view_records_after_saving, which are four of the five iv names without an
   * _go partner. save_path has neither a switch nor an _go field.
   */
  public static int setting_switch_db_warning = 0x7f090445;
  
  public static int setting_switch_keep_screen_on = 0x7f090446;
  
  public static int setting_switch_save_audio_file = 0x7f090447;
  
  public static int setting_switch_view_records_after_saving = 0x7f090448;
  
  /**
   * The 27 setting_tv fields run from 0x7f090449 to 0x7f090463. Some suffixes add _describe or
   * _show fields, for example warning_db_value, which has both.
   */
  public static int setting_tv_backup = 0x7f090449;
  
  public static int setting_tv_check_update = 0x7f09044a;
  
  public static int setting_tv_db_intro = 0x7f09044b;
  
  public static int setting_tv_db_warning = 0x7f09044c;
  
  public static int setting_tv_db_warning_describe = 0x7f09044d;
  
  public static int setting_tv_feedback = 0x7f09044e;
  
  public static int setting_tv_format = 0x7f09044f;
  
  public static int setting_tv_format_show = 0x7f090450;
  
  public static int setting_tv_gift_number = 0x7f090451;
  
  public static int setting_tv_gift_title = 0x7f090452;
  
  public static int setting_tv_keep_screen_on = 0x7f090453;
  
  public static int setting_tv_keep_screen_on_describe = 0x7f090454;
  
  public static int setting_tv_max_recording_time = 0x7f090455;
  
  public static int setting_tv_privacy_policy = 0x7f090456;
  
  public static int setting_tv_rate_for_us = 0x7f090457;
  
  public static int setting_tv_save_audio_file = 0x7f090458;
  
  public static int setting_tv_save_audio_file_describe = 0x7f090459;
  
  public static int setting_tv_save_path = 0x7f09045a;
  
  public static int setting_tv_save_path_describe = 0x7f09045b;
  
  public static int setting_tv_theme = 0x7f09045c;
  
  public static int setting_tv_theme_show = 0x7f09045d;
  
  public static int setting_tv_view_records_after_saving = 0x7f09045e;
  
  public static int setting_tv_view_records_after_saving_describe = 0x7f09045f;
  
  public static int setting_tv_vip = 0x7f090460;
  
  public static int setting_tv_warning_db_value = 0x7f090461;
  
  public static int setting_tv_warning_db_value_describe = 0x7f090462;
  
  public static int setting_tv_warning_db_value_show = 0x7f090463;
  
  /**
   * shape sits between setting_tv_warning_db_value_show (0x7f090463) and
   * share_audio_thumbnail_view (0x7f090465), so it takes 0x7f090464 with no gap on either side.
   */
  public static int shape = 0x7f090464;
  
  /**
   * The 29 share fields are contiguous, from 0x7f090465 to 0x7f090481.
   */
  public static int share_audio_thumbnail_view = 0x7f090465;
  
  public static int share_cl_audio_thumbnail = 0x7f090466;
  
  public static int share_iv_coordinate_axis = 0x7f090467;
  
  public static int share_iv_mark_list_show = 0x7f090468;
  
  public static int share_ll_content = 0x7f090469;
  
  public static int share_ll_mark_list = 0x7f09046a;
  
  public static int share_ll_remark = 0x7f09046b;
  
  public static int share_ll_root = 0x7f09046c;
  
  public static int share_menu_data = 0x7f09046d;
  
  public static int share_menu_gift = 0x7f09046e;
  
  public static int share_recycle_view_mark_list = 0x7f09046f;
  
  public static int share_toolbar = 0x7f090470;
  
  public static int share_tv_avg = 0x7f090471;
  
  public static int share_tv_avg_des = 0x7f090472;
  
  public static int share_tv_decibel_description = 0x7f090473;
  
  public static int share_tv_decibel_description_des = 0x7f090474;
  
  public static int share_tv_duration = 0x7f090475;
  
  public static int share_tv_duration_des = 0x7f090476;
  
  public static int share_tv_mark_list = 0x7f090477;
  
  public static int share_tv_max = 0x7f090478;
  
  public static int share_tv_max_des = 0x7f090479;
  
  public static int share_tv_min = 0x7f09047a;
  
  public static int share_tv_min_des = 0x7f09047b;
  
  public static int share_tv_remark = 0x7f09047c;
  
  public static int share_tv_remark_des = 0x7f09047d;
  
  public static int share_tv_start_time = 0x7f09047e;
  
  public static int share_tv_start_time_des = 0x7f09047f;
  
  public static int share_tv_title = 0x7f090480;
  
  public static int share_v_mark_divider = 0x7f090481;
  
  /**
   * The nineteen sound_meter fields run from 0x7f090491 to 0x7f0904a3. The calibrate-related names
   * are spread through the run by alphabetical order, not grouped: add is at 0x7f090493, hide at
   * 0x7f090495, reduce at 0x7f090496 and reset at 0x7f090497.
   */
  public static int sound_meter_cl_spectrum = 0x7f090491;
  
  public static int sound_meter_fl_dial = 0x7f090492;
  
  public static int sound_meter_iv_add_calibrate_volume = 0x7f090493;
  
  public static int sound_meter_iv_coordinate_axis = 0x7f090494;
  
  public static int sound_meter_iv_hide_calibrate = 0x7f090495;
  
  public static int sound_meter_iv_reduce_calibrate_volume = 0x7f090496;
  
  public static int sound_meter_iv_reset_calibrate = 0x7f090497;
  
  public static int sound_meter_ll_calibrate = 0x7f090498;
  
  public static int sound_meter_ll_warning = 0x7f090499;
  
  public static int sound_meter_mark_recycler_view = 0x7f09049a;
  
  public static int sound_meter_rl_calibrate_top = 0x7f09049b;
  
  public static int sound_meter_rl_seekbar = 0x7f09049c;
  
  public static int sound_meter_sb_adjust = 0x7f09049d;
  
  public static int sound_meter_tv_calibrate = 0x7f09049e;
  
  public static int sound_meter_tv_calibrate_volume = 0x7f09049f;
  
  public static int sound_meter_tv_calibrate_volume_value = 0x7f0904a0;
  
  public static int sound_meter_tv_describe_calibrate = 0x7f0904a1;
  
  public static int sound_meter_tv_warning = 0x7f0904a2;
  
  public static int sound_meter_volume_spectrum_view = 0x7f0904a3;
  
  /**
   * There are ten sound_recorder_widget fields, from 0x7f0904a4 to 0x7f0904ad. The two_ fields
   * sort after sound_recorder_widget_two itself, so sound_recorder_widget_one is 0x7f0904a6 and
   * sound_recorder_widget_two is 0x7f0904a9.
   */
  public static int sound_recorder_widget_iv_record_operation = 0x7f0904a4;
  
  public static int sound_recorder_widget_ll_recording = 0x7f0904a5;
  
  public static int sound_recorder_widget_one = 0x7f0904a6;
  
  public static int sound_recorder_widget_rl_start = 0x7f0904a7;
  
  public static int sound_recorder_widget_tv_db_value = 0x7f0904a8;
  
  public static int sound_recorder_widget_two = 0x7f0904a9;
  
  public static int sound_recorder_widget_two_iv_mic = 0x7f0904aa;
  
  public static int sound_recorder_widget_two_iv_record_operation = 0x7f0904ab;
  
  public static int sound_recorder_widget_two_iv_recording_status = 0x7f0904ac;
  
  public static int sound_recorder_widget_two_tv_db_value = 0x7f0904ad;
  
  /**
   * The ten theme fields run from 0x7f0904f5 to 0x7f0904fe. The iv selections sort as four, one,
   * three, two, and the tv names are default, four, simplicity and three, so the iv and tv
   * suffixes do not line up one to one.
   */
  public static int theme_iv_selected_theme_four = 0x7f0904f5;
  
  public static int theme_iv_selected_theme_one = 0x7f0904f6;
  
  public static int theme_iv_selected_theme_three = 0x7f0904f7;
  
  public static int theme_iv_selected_theme_two = 0x7f0904f8;
  
  public static int theme_ll_root = 0x7f0904f9;
  
  public static int theme_toolbar = 0x7f0904fa;
  
  public static int theme_tv_theme_default = 0x7f0904fb;
  
  public static int theme_tv_theme_four = 0x7f0904fc;
  
  public static int theme_tv_theme_simplicity = 0x7f0904fd;
  
  public static int theme_tv_theme_three = 0x7f0904fe;
  
  /**
   * The single fields tips_tv (0x7f090503), title_tv (0x7f090507), the toast pair (0x7f090508 and
   * 0x7f090509) and toolbar (0x7f09050b) leave gaps between them. Neighbouring names cannot be
   * reached by adding 1.
   */
  public static int tips_tv = 0x7f090503;
  
  public static int title_tv = 0x7f090507;
  
  public static int toast_layout_root = 0x7f090508;
  
  public static int toast_layout_tv = 0x7f090509;
  
  public static int toolbar = 0x7f09050b;
  
  /**
   * The twenty tv_ fields span 0x7f090520 to 0x7f090544 with several gaps. For example, tv_cancel
   * is 0x7f090524 and tv_current_db is 0x7f090527.
   */
  public static int tv_audio_share = 0x7f090520;
  
  public static int tv_avg_min_max = 0x7f090521;
  
  public static int tv_backup = 0x7f090522;
  
  public static int tv_cancel = 0x7f090524;
  
  public static int tv_current_db = 0x7f090527;
  
  public static int tv_date = 0x7f090528;
  
  public static int tv_duration = 0x7f09052d;
  
  public static int tv_graph = 0x7f090532;
  
  public static int tv_last_backup = 0x7f090533;
  
  public static int tv_loading_text = 0x7f090534;
  
  public static int tv_local_backup = 0x7f090535;
  
  public static int tv_location = 0x7f090536;
  
  public static int tv_mark = 0x7f090537;
  
  public static int tv_ok = 0x7f090538;
  
  public static int tv_photo_share = 0x7f090539;
  
  public static int tv_restore_file_path = 0x7f090540;
  
  public static int tv_restore_from_local = 0x7f090541;
  
  public static int tv_time = 0x7f090542;
  
  public static int tv_title = 0x7f090543;
  
  public static int tv_try_now = 0x7f090544;
  
  /**
   * The four v_divider fields are contiguous, from 0x7f090555 to 0x7f090558, sorted as four, one,
   * three, two.
   */
  public static int v_divider_four = 0x7f090555;
  
  public static int v_divider_one = 0x7f090556;
  
  public static int v_divider_three = 0x7f090557;
  
  public static int v_divider_two = 0x7f090558;
  
  /**
   * vip_icon_view (0x7f090562) has a different value from iv_vip_icon (0x7f0902ba), even though
   * the two names use the same words.
   */
  public static int vip_icon_view = 0x7f090562;
  
  /**
   * The ten warning_db_value_dialog fields are contiguous, from 0x7f090565 to 0x7f09056e.
   */
  public static int warning_db_value_dialog_iv_add = 0x7f090565;
  
  public static int warning_db_value_dialog_iv_subtract = 0x7f090566;
  
  public static int warning_db_value_dialog_ll_root = 0x7f090567;
  
  public static int warning_db_value_dialog_ll_value = 0x7f090568;
  
  public static int warning_db_value_dialog_tv_cancel = 0x7f090569;
  
  public static int warning_db_value_dialog_tv_db = 0x7f09056a;
  
  public static int warning_db_value_dialog_tv_describe = 0x7f09056b;
  
  public static int warning_db_value_dialog_tv_save = 0x7f09056c;
  
  public static int warning_db_value_dialog_tv_title = 0x7f09056d;
  
  public static int warning_db_value_dialog_tv_value = 0x7f09056e;
  
  /**
   * The 26 water_mark fields run without a break from 0x7f09056f to 0x7f090588. The last of them,
   * water_mark_tv_warning, holds the largest value in the class.
   */
  public static int water_mark_camera_volume_spectrum_view = 0x7f09056f;
  
  public static int water_mark_cl_end_bottom = 0x7f090570;
  
  public static int water_mark_cl_end_top = 0x7f090571;
  
  public static int water_mark_cl_start_bottom = 0x7f090572;
  
  public static int water_mark_cl_start_top = 0x7f090573;
  
  public static int water_mark_iv_location = 0x7f090574;
  
  public static int water_mark_iv_location_show = 0x7f090575;
  
  public static int water_mark_ll_avg = 0x7f090576;
  
  public static int water_mark_ll_bottom_center = 0x7f090577;
  
  public static int water_mark_ll_location = 0x7f090578;
  
  public static int water_mark_ll_max = 0x7f090579;
  
  public static int water_mark_ll_min = 0x7f09057a;
  
  public static int water_mark_ll_warning = 0x7f09057b;
  
  public static int water_mark_tv_avg = 0x7f09057c;
  
  public static int water_mark_tv_avg_db = 0x7f09057d;
  
  public static int water_mark_tv_current_db = 0x7f09057e;
  
  public static int water_mark_tv_db = 0x7f09057f;
  
  public static int water_mark_tv_duration = 0x7f090580;
  
  public static int water_mark_tv_location = 0x7f090581;
  
  public static int water_mark_tv_max = 0x7f090582;
  
  public static int water_mark_tv_max_db = 0x7f090583;
  
  public static int water_mark_tv_min = 0x7f090584;
  
  public static int water_mark_tv_min_db = 0x7f090585;
  
  public static int water_mark_tv_sound_meter = 0x7f090586;
  
  public static int water_mark_tv_time = 0x7f090587;
  
  public static int water_mark_tv_warning = 0x7f090588;
  
  /**
   * The constructor is private and empty, so no code outside the class can create an R$id.
   * Together with final, this leaves the static fields as the only way to use the class.
   */
  private R$id() {}
}
