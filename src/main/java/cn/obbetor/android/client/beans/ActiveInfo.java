package cn.obbetor.android.client.beans;

/**
 * 活动信息实体类
 */
public class ActiveInfo {
    
    //活动名称
    public String activeName;
    
    //是否显示活动
    public boolean isShowActive;
    
    //活动语
    public String activeMessage;
    
    //分享文字
    public String shareText;
}
