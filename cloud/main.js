// Cloud Code for the chat app.

// the app's support address, where "Contact us" questions go
const SUPPORT_EMAIL = process.env.SUPPORT_EMAIL || 'support@localhost';

// ids in BlockedUser rows whose `field` is the user, read from `other`
async function blockedIds(field, other, userId) {
	const query = new Parse.Query('BlockedUser');
	query.equalTo(field, userId);
	query.limit(1000);
	const rows = await query.find({ useMasterKey: true });
	return rows.map(row => row.get(other));
}

// ids the user blocked and ids that blocked the user
Parse.Cloud.define('getBlockedId', async request => {
	if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
	const id = request.user.id;
	return (await blockedIds('user', 'blockedUser', id)).concat(await blockedIds('blockedUser', 'user', id));
});

// ids the user blocked
Parse.Cloud.define('getOneWayBlockedId', async request => {
	if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'login required');
	return blockedIds('user', 'blockedUser', request.user.id);
});

// mails a user's question to support
Parse.Cloud.define('mymail', async request => {
	const user = request.user;
	const from = user ? `${user.get('username')} <${user.get('email')}>` : 'a visitor';
	await Parse.Cloud.sendEmail({
		to: SUPPORT_EMAIL,
		subject: request.params.parse_user_question_title || 'Question',
		text: `From ${from}:\n\n${request.params.parse_user_question}`,
	});
	return 'sent';
});
