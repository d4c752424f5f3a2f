/*
 * Tracks the live state of each game on a coupon using one GameScore per game, held in the
 * coupon's game order and fixed in size at construction. Each update call passes new data to one
 * GameScore and sets that game's change flag if a change was reported; the flag stays set until
 * clearUpdates. The counting methods compare a row of predicted outcomes against games that have
 * started, ended or been reported, so row index i must refer to game i.
 */
package renverio.data;

public class CouponScore {
	private Coupon coupon;
	private GameScore[] scores;
	private boolean[] changes;
	
	public CouponScore(Coupon coupon){
		this.coupon=coupon;
		scores=new GameScore[coupon.getNumGames()];
		changes=new boolean[coupon.getNumGames()];
		int ix = 0;
		for (Game g:coupon.getGames()) {
			// Each GameScore is seeded with the game's getAtTime value.
			scores[ix++] = new GameScore(g.getAtTime());
		}
	}
	
	public void update(int ix,int home,int away, int status){
		update(ix,home,away,status,0);
	}
	
	public void update(int ix,int home,int away, int status, int gameMin){
		// The GameScore update is the left operand, so it always runs; the OR keeps a flag true
		// once any update has reported a change.
		changes[ix] = scores[ix].update(home,away,status,gameMin) || changes[ix];
	}
	
	public void update(int ix, int status){
		changes[ix] = scores[ix].update(status) || changes[ix];
	}
	
	public GameScore getGameScore(int ix){
		return scores[ix];
	}
	
	public Score getScore(int ix){
		return scores[ix].getScore();
	}
	
	public int getStatus(int ix){
		return scores[ix].getStatus();
	}
	
	public int getGameMinute(int ix) {
		return scores[ix].getGameMinute();
	}
	
	/**
	 * Counts started games whose current result matches row[i]; three started games with two
	 * matching give 2.
	 */
	public int score(int[] row){
		int res = 0;
		for(int i=0;i<scores.length;i++){
			if(scores[i].isStarted() && scores[i].correct(row[i])){res++;}
		}
		return res;
	}
	
	public int endedScore(int[] row){
		int res = 0;
		for(int i=0;i<scores.length;i++){
			if(scores[i].isEnded() && scores[i].correct(row[i])){res++;}
		}
		return res;
	}
	
	public int reportedScore(int[] row){
		int res = 0;
		for(int i=0;i<scores.length;i++){
			if(scores[i].isReported() && scores[i].correct(row[i])){res++;}
		}
		return res;
	}
	
	/**
	 * Counts games that have ended and whose result does not match the row.
	 */
	public int confirmedWrongs(int[] row){
		int res = 0;
		for(int i=0;i<scores.length;i++){
			if(scores[i].isEnded() && !scores[i].correct(row[i])){res++;}
		}
		return res;
	}
	
	/**
	 * Sums goalsFromCorrect only over games that are in progress, meaning started but not ended.
	 */
	public int liveMissingGoals(int[] row){
		int res = 0;
		for(int i=0;i<scores.length;i++){
			if(!scores[i].isEnded() && scores[i].isStarted()){res+=scores[i].getScore().goalsFromCorrect(row[i]);}
		}
		return res;
	}
	
	/**
	 * True only when every game has reported a change since the last clear; a coupon with no games
	 * gives true.
	 */
	public boolean allUpdated(){
		for(boolean b:changes){
			if(!b){return false;}
		}
		return true;
	}
	
	public boolean allStarted(){
		for(GameScore gs:scores){
			if(!gs.isStarted()){return false;}
		}
		return true;
	}
	
	public boolean allReported(){
		for(GameScore gs:scores){
			if(!gs.isReported()){return false;}
		}
		return true;
	}
	
	public int getNbrReported(){
		int n = 0;
		for(GameScore gs:scores){
			if(gs.isReported()){n++;}
		}
		return n;
	}
	
	public int getNbrStarted(){
		int n = 0;
		for(GameScore gs:scores){
			if(gs.isStarted()){n++;}
		}
		return n;
	}
	
	public void clearUpdates(){
		changes = new boolean[coupon.getNumGames()];
	}
	
	public Coupon getCoupon() {
		return coupon;
	}

	/**
	 * Returns a new array with one {home, away} pair per game.
	 */
	public int[][] getScores() {
		int[][] res = new int[coupon.getNumGames()][2];
		for(int i=0;i<res.length;i++){
			res[i][0]=scores[i].getScore().getHome();
			res[i][1]=scores[i].getScore().getAway();
		}
		return res;
	}
	
	public int[] getStatuses(){
		int[] res = new int[coupon.getNumGames()];
		for(int i=0;i<res.length;i++){
			res[i]=scores[i].getStatus();
		}
		return res;
	}
	
}
