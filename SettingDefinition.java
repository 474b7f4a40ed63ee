package unnamed;
public class SettingDefinition { public static ShowTrackOption colorOptions=null; public SettingDefinition(int a,int b,int c,String d,String e,ShowTrackOption o,TextListener l){} }
