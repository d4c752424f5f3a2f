/*
 * Holds a match result and checks a sign against it: 0 home win, 1 draw, 2 away win, any sign
 * above 2 always correct.
 */
package renverio.data;

public class Score {
	
	private int home,away;
	
	public Score(final int home,final int away){
		this.home=home; this.away=away;
	}
	
	public static Score mk(final int home,final int away){
		return new Score(home, away);
	}
	
	public boolean correct(final int sign){
		if(sign==0 && home>away)return true;
		if(sign==1 && home==away)return true;
		if(sign==2 && home<away)return true;
		if(sign>2)return true;
		return false;
	}
	
	/**
	 * Goals needed to make the sign right, e.g. 3 - 1 with sign 2 gives 3; other signs use the
	 * goal difference.
	 */
	public int goalsFromCorrect(final int sign){
		if(sign==0){
			if(home > away)return 0;
			else{
				return away - home + 1;
			}
		}
		if(sign==2){
			if(home < away)return 0;
			else{
				return home - away + 1;
			}
		}
		return Math.abs(home-away);
	}
	
	@Override
	public String toString(){
		return home+" - "+away;
	}

	public int getHome() {
		return home;
	}

	public void setHome(int home) {
		this.home = home;
	}

	public int getAway() {
		return away;
	}

	public void setAway(int away) {
		this.away = away;
	}

}
