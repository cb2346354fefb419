/**
 * Holds the story's closing lines as a shared constant array.
 */
public interface StoryText {
	/**
	 * The full-width-space entries act as blank lines before the final line.
	 */
	public static final String[] lines = new String[]{
		
		"最后,我们终于逃出去，",
		"也许世界只剩我们二人，",
		"请别松开我的手。",
		"　　　",
		"　　　",
		"　　　",
		"完",
	};
}
