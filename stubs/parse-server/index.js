// Stand-in for the hosted Parse backend the app was built for: parse-server on this machine's
// PostgreSQL, listening on 127.0.0.1 only. It keeps the old host's behaviour (client push,
// readable user emails) and replaces the outside services it used with plain stand-ins:
// mail and device push are written as JSON lines to out/mail.log and out/push.log, and the
// Facebook and Twitter sign-in stand-ins' accounts are accepted as they come.
const path = require('path');
const fs = require('fs');

const port = Number(process.env.PORT || 1337);
const out = process.env.HOST_OUT || path.join(__dirname, 'out');
// parse-server's own logs go with the records, out of the source tree
process.env.PARSE_SERVER_LOGS_FOLDER = path.join(out, 'logs');
const express = require('express');
const { ParseServer } = require('parse-server');

const appId = process.env.APP_ID || 'appychat';
const masterKey = process.env.MASTER_KEY || 'appychat-master';
const serverURL = `http://127.0.0.1:${port}/parse`;
fs.mkdirSync(out, { recursive: true });

function record(file, entry) {
	fs.appendFileSync(path.join(out, file), JSON.stringify(entry) + '\n');
}

// mail stand-in: password reset and Cloud Code mail
const emailAdapter = {
	sendMail: async mail => record('mail.log', mail),
	sendPasswordResetEmail: async ({ link, appName, user }) =>
		record('mail.log', { to: user.get('email'), subject: `Password reset for ${appName}`, text: link }),
	sendVerificationEmail: async ({ link, appName, user }) =>
		record('mail.log', { to: user.get('email'), subject: `Verify your email for ${appName}`, text: link }),
};

// device messaging stand-in: every push is delivered to the file, one line per push
const pushAdapter = {
	getValidPushTypes: () => ['android', 'ios'],
	send: async (body, installations) => {
		record('push.log', {
			data: body.data,
			to: installations.map(i => ({ installationId: i.installationId, email: i.email, deviceToken: i.deviceToken })),
		});
		return installations.map(i => ({ device: { deviceToken: i.deviceToken, deviceType: i.deviceType }, transmitted: true }));
	},
};

// sign-in stand-ins: an account that carries an id and a token is accepted (as a plain OAuth2
// provider, so parse-server's own Facebook and Twitter checks are not asked)
const standInSignIn = {
	oauth2: true,
	module: {
		validateOptions: () => {},
		validateAppId: async () => {},
		validateAuthData: async authData => {
			if (!authData || !authData.id || !(authData.access_token || authData.auth_token)) {
				throw new Error('stand-in sign-in needs an id and a token');
			}
		},
	},
};

const server = new ParseServer({
	databaseURI: process.env.DATABASE_URI || 'postgres://parse:parse@127.0.0.1:5432/chat',
	appId,
	masterKey,
	serverURL,
	publicServerURL: serverURL,
	appName: 'AppyChat',
	cloud: Parse => {
		require(path.join(__dirname, '..', '..', 'cloud', 'main.js'));
		// a device registers with the messaging service and gets a token; here the host gives it
		Parse.Cloud.beforeSave(Parse.Installation, request => {
			if (!request.object.get('deviceToken')) {
				request.object.set('deviceToken', 'standin-' + request.object.get('installationId'));
			}
		});
	},
	filesAdapter: { module: '@parse/fs-files-adapter' },
	push: { adapter: pushAdapter },
	emailAdapter,
	auth: { facebook: standInSignIn, twitter: standInSignIn },
	// the app's automatic user stays on the device until someone signs in, so a first Facebook or
	// Twitter sign-in makes a new user rather than linking a saved anonymous one
	enableAnonymousUsers: false,
	allowClientClassCreation: true,
	enforcePrivateUsers: false,
	protectedFields: { _User: { '*': [] } },
	protectedFieldsOwnerExempt: false,
	logLevel: 'warn',
});

(async () => {
	await server.start();
	const app = express();
	// the old host let clients send pushes; parse-server wants the master key for that
	app.post('/parse/push', (req, res, next) => {
		req.headers['x-parse-master-key'] = masterKey;
		next();
	});
	app.use('/parse', server.app);
	app.listen(port, '127.0.0.1', () => console.log(`parse host on ${serverURL}`));
})();
