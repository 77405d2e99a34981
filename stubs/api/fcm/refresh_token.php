<?php // Stand-in for the school's API: register/refresh a device's FCM token.
require __DIR__ . '/../common.php';
$b = body();
if (($b['TOKEN_ID'] ?? '') === '') reply(['result' => 'ERROR', 'message' => 'TOKEN_ID is required']);
$tokens = load('tokens.json');
$entry = [];
foreach (['USER_ID', 'ANDROID_ID', 'TOKEN_ID', 'TYPE', 'CAN_PULL', 'app_version'] as $k) $entry[$k] = $b[$k] ?? '';
$entry['time'] = time();
$tokens[$b['TOKEN_ID']] = $entry;
save('tokens.json', (object) $tokens);
reply(['result' => 'ok']);
