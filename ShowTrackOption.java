package unnamed;
public class ShowTrackOption { public ShowTrackOption(String[] s){} }
