/*
 * Holds five fixed hint strings; any index from 0 to 4 picks one.
 */
package net.talveren.unitywebview;

/**
 * クエスト読み込み画面にランダムで表示するヒント
 */
public class QuestMessages {
	public static final String[] arrMessages = {
		"画面をタッチするとヒントが切り替わります",
		"属性の相性を考えてパーティを編成しよう",
		"スタミナは時間経過で回復します",
		"イベント期間中は限定クエストに挑戦できます",
		"強化した仲間はクエストで頼りになります",
	};
}
